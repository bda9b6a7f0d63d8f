/*
 * Holds the properties of one banner slide as plain values, with a getter and setter for each and
 * no validation or derived data. Every field except backgroundId is a String, so any numeric use
 * of a value needs the caller to parse it first, and an absent value reads as null. Setters
 * replace the stored value outright, and no field depends on another.
 */
package com.lorritix.autoapp.dataModel;

public class HomeBanner {
	/**
	 * thumbnailId and thumbnail are set separately, and setting one does not change the other; the
	 * same holds for background, backgroundThumb and backgroundId.
	 */
	private String thumbnailId;
	private String thumbnail;
	private String slidedelay;
	private String timeshift;
	private String layer_link;
	private String layer_link_target;
	private String id;
	private String background;
	private String deeplink;
	private String skip;
	private String backgroundThumb;
	/**
	 * Being a primitive int, backgroundId reads as 0 until set, unlike the String fields, which
	 * read as null. A caller therefore cannot tell an unset id from a stored 0 from this object
	 * alone.
	 */
	private int backgroundId;
	private String transitions_2d;
	private String transitions_3d;
	private String custom_2d_transitions;
	private String custom_3d_transitions;
	
	/**
	 * Held as text like the other fields; its accessors sit apart from the rest but behave the
	 * same way.
	 */
	private String post_offset;
	
	public String getPost_offset() {
		return post_offset;
	}

	public void setPost_offset(String post_offset) {
		this.post_offset = post_offset;
	}

	public String getTransitions_3d() {
		return transitions_3d;
	}

	public void setTransitions_3d(String transitions_3d) {
		this.transitions_3d = transitions_3d;
	}

	public String getTransitions_2d() {
		return transitions_2d;
	}

	public void setTransitions_2d(String transitions_2d) {
		this.transitions_2d = transitions_2d;
	}

	public String getCustom_3d_transitions() {
		return custom_3d_transitions;
	}

	public void setCustom_3d_transitions(String custom_3d_transitions) {
		this.custom_3d_transitions = custom_3d_transitions;
	}

	public String getCustom_2d_transitions() {
		return custom_2d_transitions;
	}

	public void setCustom_2d_transitions(String custom_2d_transitions) {
		this.custom_2d_transitions = custom_2d_transitions;
	}

	public int getBackgroundId() {
		return backgroundId;
	}

	public void setBackgroundId(int backgroundId) {
		this.backgroundId = backgroundId;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public String getThumbnailId() {
		return thumbnailId;
	}

	public void setThumbnailId(String thumbnailId) {
		this.thumbnailId = thumbnailId;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getSlidedelay() {
		return slidedelay;
	}

	public void setSlidedelay(String slidedelay) {
		this.slidedelay = slidedelay;
	}

	public String getTimeshift() {
		return timeshift;
	}

	public void setTimeshift(String timeshift) {
		this.timeshift = timeshift;
	}

	public String getLayer_link() {
		return layer_link;
	}

	public void setLayer_link(String layer_link) {
		this.layer_link = layer_link;
	}

	public String getLayer_link_target() {
		return layer_link_target;
	}

	public void setLayer_link_target(String layer_link_target) {
		this.layer_link_target = layer_link_target;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDeeplink() {
		return deeplink;
	}

	public void setDeeplink(String deeplink) {
		this.deeplink = deeplink;
	}

	public String getSkip() {
		return skip;
	}

	public void setSkip(String skip) {
		this.skip = skip;
	}

	public String getBackgroundThumb() {
		return backgroundThumb;
	}

	public void setBackgroundThumb(String backgroundThumb) {
		this.backgroundThumb = backgroundThumb;
	}

}
