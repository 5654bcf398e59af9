package com.lantatix.utils;

/**
 * One cart row: a product picked at one quantity-price option and colour option. Gson saves the
 * fields as they are named here.
 */
public class CartItem {
	private String code;
	private String name;
	private double price;
	private int quantity;
	private String option;
	private String thumb;

	public CartItem(String code, String name, double price, int quantity, String option, String thumb) {
		this.code = code;
		this.name = name;
		this.price = price;
		this.quantity = quantity;
		this.option = option;
		this.thumb = thumb;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public double getPrice() {
		return price;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getOption() {
		return option;
	}

	public String getthumb() {
		return thumb;
	}

	public double getTotal() {
		return price * quantity;
	}
}
