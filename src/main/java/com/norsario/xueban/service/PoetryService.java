package com.norsario.xueban.service;

import android.content.Context;

import com.norsario.xueban.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * The poems the bear can recite when a child says a poem's title, read from res/raw/poetry.txt
 * (one poem a line: title|author|text).
 */
public class PoetryService {
	private Map<String, String> poetryMap;

	/** Reads the poems; until then getPoetryMap() is null. */
	public void loadPoetry(Context context) {
		Map<String, String> map = new HashMap<String, String>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					context.getResources().openRawResource(R.raw.poetry), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] parts = line.split("\\|");
				if (parts.length == 3) {
					// What the bear says: the title, the author, then the poem.
					map.put(parts[0], parts[0] + "，" + parts[1] + "。" + parts[2]);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		poetryMap = map;
	}

	/** Spoken title → what the bear says. */
	public Map<String, String> getPoetryMap() {
		return poetryMap;
	}
}
