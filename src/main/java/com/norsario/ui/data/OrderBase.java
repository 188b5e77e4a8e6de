package com.norsario.ui.data;

/**
 * Answer of the order request: code 0 with the order in data.
 */
public class OrderBase extends ErrorCode<Order> {
}
