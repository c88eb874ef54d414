/* Stand-in for the Amazon Appstore SDK's ProductType (see ../PurchasingService.java). */
package com.amazon.device.iap.model;

public enum ProductType { ENTITLED, SUBSCRIPTION }
