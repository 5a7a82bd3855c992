package com.quavera.hgssorgu.model;

public class Car {

	public String plate;

	public String productStatus;

	public String saleAmount;

	public Car(CarResponse.Product product, String plate) {
		this(plate);
		productStatus = product.productStatus;
		saleAmount = product.saleAmount;
	}

	/**
	 * A plate that the service does not know.
	 */
	public Car(String plate) {
		this.plate = plate;
	}
}
