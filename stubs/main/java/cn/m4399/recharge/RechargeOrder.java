package cn.m4399.recharge;

/**
 * Stand-in for the recharge SDK's order (not served by any registry): the amount (je) and the goods'
 * name.
 */
public class RechargeOrder {
    private String je;
    private String goods;

    public RechargeOrder(String je, String goods) {
        this.je = je;
        this.goods = goods;
    }

    public String getJe() {
        return je;
    }

    public String getGoods() {
        return goods;
    }

    @Override
    public String toString() {
        return "RechargeOrder: [" + je + ", " + goods + "]";
    }
}
