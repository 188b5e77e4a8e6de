package com.norsario.xueban.shop;

import android.content.Context;
import android.util.AttributeSet;

import com.norsario.scanner.model.Resource;
import com.norsario.xueban.lib.view.SImageView;

/**
 * The cover picture of a shop row (shop_item_new), loaded from the resource's image_url on the
 * shop's file server and cached by SImageView.
 */
public class Cover extends SImageView {

	private static final String BASE_URL = "http://d.shop.example/book-service";

	public Cover(Context context) {
		super(context);
	}

	public Cover(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void binderResource(Resource res) {
		setImage(BASE_URL + res.getImage_url());
	}
}
