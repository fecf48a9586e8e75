/*
 * Serializable bean for one action entry: an action string, target and label URLs, display name,
 * icon, action type and two counters. Every field is private and has a plain getter and setter
 * with no validation.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

public class ActionItem implements Serializable {

	/**
	 * Nothing initialises these fields, so unset String fields stay null and unset int fields stay
	 * 0.
	 */
	private String action;
	private String url;
	private String displayName;
	private int unreadCount;
	private int actionType;
	private String icon;
	private String labelUrl;
	private int count;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getLabelUrl() {
		return labelUrl;
	}

	public void setLabelUrl(String labelUrl) {
		this.labelUrl = labelUrl;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
