/*
 * Maps a menu to a table row and builds one from a service MenuResult. The five scalar fields are
 * columns, but the sections list is not, so it lives only in memory. The MenuResult constructor
 * fills it by wrapping each MenuSection in a MenuSectionEntity, and MenuController.getMenu fills
 * it with queried section rows.
 */
package com.pelleza.android.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.pelleza.android.model.MenuSection;
import com.pelleza.android.services.responses.MenuResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The database entity for a menu.
 */
@Table(name = "MenuEntity")
public class MenuEntity extends Model implements Serializable {

	
	private static final long serialVersionUID = 7720950221599735572L;

	@Column(name = "restaurantId")
	private int restaurantId;
	
	@Column(name = "menuId")
	private String menuId;
	
	@Column(name = "createdAt")
	private int createdAt;
	
	@Column(name = "name")
	private String name;
	
	@Column(name = "updatedAt")
	private int updatedAt;
	
	/**
	 * Not a column, so loading the row from the database leaves this as the empty list from the
	 * no-argument constructor until setSections is called.
	 */
	private List<MenuSectionEntity> sections;
	
	/**
	 * The no-argument constructor is used when ActiveAndroid turns a row into an object, so
	 * sections starts empty rather than null.
	 */
	public MenuEntity() {
		sections = new ArrayList<MenuSectionEntity>();
	}

	/**
	 * The fields are copied one to one, and getSections() must not be null because convertSections
	 * iterates it.
	 */
	public MenuEntity(MenuResult menuResult) {
		super();
		this.createdAt = menuResult.getCreatedAt();
		this.menuId = menuResult.getId();
		this.name = menuResult.getName();
		this.restaurantId = menuResult.getRestaurantId();
		this.sections =  convertSections(menuResult.getSections());
		this.updatedAt = menuResult.getUpdatedAt();
	}
	
	/**
	 * Produces one entity per section in input order, and an empty input gives an empty list.
	 */
	private List<MenuSectionEntity> convertSections(List<MenuSection> menuSections) {
		List<MenuSectionEntity> menuSectionsEntity = new ArrayList<MenuSectionEntity>();
		for (MenuSection menuSection:menuSections) {
			menuSectionsEntity.add(new MenuSectionEntity(menuSection));
		}
		
		return menuSectionsEntity;
	}

	public int getRestaurantId() {
		return restaurantId;
	}

	public void setRestaurantId(int restaurantId) {
		this.restaurantId = restaurantId;
	}

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}
	

	public int getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(int createdAt) {
		this.createdAt = createdAt;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<MenuSectionEntity> getSections() {
		return sections;
	}

	public void setSections(List<MenuSectionEntity> sections) {
		this.sections = sections;
	}

	public int getUpdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(int updatedAt) {
		this.updatedAt = updatedAt;
	}

}
