package cn.m4399.operate.control.login;

public class EmptyHolder {
}
