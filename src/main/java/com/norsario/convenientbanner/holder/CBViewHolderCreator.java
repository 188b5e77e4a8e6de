package com.norsario.convenientbanner.holder;

/**
 * Factory called once per item, so each item gets its own holder.
 */
public interface CBViewHolderCreator<Holder> {

    /**
     * Override to provide arbitrary ViewHolder's UI,
     * Every item's UI is new one when createrHolder is be called.
     */
    public Holder createHolder();
}
