package com.pelleza.android.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.pelleza.android.model.MenuSection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The database entity for a menu section.
 */
@Table(name = "MenuSectionEntity")
public class MenuSectionEntity extends Model implements Serializable {

	private static final long serialVersionUID = -4469315839121407062L;

	@Column(name = "name")
	private String name;

	@Column(name = "description")
	private String description;

	/**
	 * This column links the section row to its menu's row.
	 */
	@Column(name = "menu")
	private MenuEntity menu;

	/**
	 * This is not a column; getMenu refills it from the item rows.
	 */
	private List<MenuItemEntity> items = new ArrayList<MenuItemEntity>();

	public MenuSectionEntity() {
	}

	public MenuSectionEntity(MenuSection menuSection) {
		super();
		this.name = menuSection.getName();
		this.description = menuSection.getDescription();
	}

	public void setItems(List<MenuItemEntity> items) {
		this.items = items;
	}
}
