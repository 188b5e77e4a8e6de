package com.norsario.ui.data;

/**
 * An entry of RobotBase's list. No file reads a field of it.
 */
public class RobotData {
}
