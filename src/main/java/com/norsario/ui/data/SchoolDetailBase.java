package com.norsario.ui.data;

/**
 * Answer of the school detail request: code 0 with the school in data.
 */
public class SchoolDetailBase extends ErrorCode<SchoolDetail> {
}
