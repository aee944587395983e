/*
 * Holds one goods line's ids, quantity, names and dosage in private fields, each behind a plain
 * getter and setter with no checks; ints default to 0 and strings to null.
 */
package com.prirerex.xiaoyi.bean;

/** A prescribed goods line; Java so callers can use both setX() and property syntax. Gson sends its fields. */
public class AdviceGoodsBean {
    /**
     * Fields keep their underscores, so the getters read getGoods_id and Kotlin sees the property
     * as goods_id.
     */
    private int goods_id;
    private int goods_num;
    private int sku_id;
    private String goods_name;
    private String sku_name;
    private String dosage;

    public int getGoods_id() { return goods_id; }
    public void setGoods_id(int goods_id) { this.goods_id = goods_id; }
    public int getGoods_num() { return goods_num; }
    public void setGoods_num(int goods_num) { this.goods_num = goods_num; }
    public int getSku_id() { return sku_id; }
    public void setSku_id(int sku_id) { this.sku_id = sku_id; }
    public String getGoods_name() { return goods_name; }
    public void setGoods_name(String goods_name) { this.goods_name = goods_name; }
    public String getSku_name() { return sku_name; }
    public void setSku_name(String sku_name) { this.sku_name = sku_name; }
    public String getDosage() { return dosage; }
    public void setDosage(String dosage) { this.dosage = dosage; }
}
