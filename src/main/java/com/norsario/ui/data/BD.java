package com.norsario.ui.data;

/**
 * An entry of BDBack's list. The home pages keep a list of these but read no field of it.
 */
public class BD {
}
