/*
 * Mutable record of one viewer: an id, a name, an image URL and several integer figures such as
 * rank, level and contribution. The constructor fills every field, and each field has a plain
 * getter and setter with no checks or defaults.
 */
package com.lantazo.voicesdk;

public class ViewerDTO {

	private long viewerId;
	private String viewerFullName;
	private String profileImageURL;
	private int contribution;
	private int rank;
	private int star;
	private int level;
	private int weight;
	private int viewerStatus;

	/**
	 * Many int parameters sit side by side, so swapped arguments still compile; fullName is stored
	 * as viewerFullName.
	 */
	public ViewerDTO(long viewerId, String fullName, String profileImageURL, int contribution, int rank, int star, int level, int weight,
			int viewerStatus) {
		this.viewerId = viewerId;
		this.viewerFullName = fullName;
		this.profileImageURL = profileImageURL;
		this.contribution = contribution;
		this.rank = rank;
		this.star = star;
		this.level = level;
		this.weight = weight;
		this.viewerStatus = viewerStatus;
	}

	public int getContribution() {
		return contribution;
	}

	public int getLevel() {
		return level;
	}

	public String getProfileImageURL() {
		return profileImageURL;
	}

	public int getRank() {
		return rank;
	}

	public int getStar() {
		return star;
	}

	public String getViewerFullName() {
		return viewerFullName;
	}

	public long getViewerId() {
		return viewerId;
	}

	public int getViewerStatus() {
		return viewerStatus;
	}

	public int getWeight() {
		return weight;
	}

	public void setContribution(int contribution) {
		this.contribution = contribution;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setProfileImageURL(String profileImageURL) {
		this.profileImageURL = profileImageURL;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public void setViewerFullName(String viewerFullName) {
		this.viewerFullName = viewerFullName;
	}

	public void setViewerId(long viewerId) {
		this.viewerId = viewerId;
	}

	public void setViewerStatus(int viewerStatus) {
		this.viewerStatus = viewerStatus;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

}
