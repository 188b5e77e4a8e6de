package com.norsario.xueban.service;

/**
 * Type of the locationService fields of ChatFragment and MusicActivity, which nothing assigns or
 * calls; no member of it is used, so it has none.
 */
public class LocationService {
}
