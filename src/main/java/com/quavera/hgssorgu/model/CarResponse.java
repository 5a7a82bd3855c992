/*
 * Holds the car lookup reply that Gson fills in: a status code and one Product entry per record
 * returned.
 */
package com.quavera.hgssorgu.model;

import java.util.List;

public class CarResponse {

	public int code;

	public List<Product> products;


	public class Product {
		public String productStatus;
		public String plateNumber;
		public String productNo;
		public String saleAmount;
		public int vehicleClass;
	}
}
