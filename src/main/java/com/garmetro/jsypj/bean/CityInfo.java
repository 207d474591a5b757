/*
 * Mutable holder for one region entry; its setters and getters store and return values with no
 * checks.
 */
package com.garmetro.jsypj.bean;

/**
 * 地区信息
 */
public class CityInfo {
	private String name;
	private String spell;
	private int layer;
	private String pca;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSpell() {
		return spell;
	}

	public void setSpell(String spell) {
		this.spell = spell;
	}

	public int getLayer() {
		return layer;
	}

	public void setLayer(int layer) {
		this.layer = layer;
	}

	public String getPca() {
		return pca;
	}

	public void setPca(String pca) {
		this.pca = pca;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
