package com.norsario.ui.data;

import java.util.List;

/**
 * Answer of the offers request: code 0 with the offers in data.
 */
public class VipBase extends ErrorCode<List<Vip>> {
}
