package com.telvalor.www.yuinapp.activity;

/**
 * 不支持刷新
 */
public class NoneRefershActivity {
}
