package com.smart.drip.model;

/**
 * Element type of the static FragmentMyDevices/FragmentSingleMyDevices.getGroupDetails lists.
 * Those lists are only created, never filled or read, so no member is needed.
 */
public class GroupDetailsData {
}
