/*
 * Saves menus built from a MenuResult and reads a stored menu back. Reading uses three queries:
 * the menu row by menuId, then its section rows by the menu's row id, then each section's item
 * rows by that section's row id.
 */
package com.pelleza.android.db;

import android.util.Log;

import com.activeandroid.query.Select;
import com.pelleza.android.services.responses.MenuResult;

import java.util.List;

public class MenuController {
	
	
	private String tag = getClass().getSimpleName();
	
	public MenuController() {
		
	}
	
	/**
	 * Saves the menu passed in.
	 */
	public MenuEntity saveMenu(MenuResult menuResult) {
		Log.i(tag,"Saving menu: "+menuResult.toString());
		
		MenuEntity menuEntity = new MenuEntity(menuResult);
		
		menuEntity.save();
		return menuEntity;
	}
	
	
	/**
	 * Returns the menu with the given menu id, along with its sections and their items.
	 */
	public MenuEntity getMenu(int menuId) {
		
		MenuEntity menu = new Select().from(MenuEntity.class)
				.where("menuId = ?", menuId).executeSingle();

		// When no row matches menuId, null is returned without loading any sections.
		if (menu != null) {
			
			// Sections point at the menu through its row id from getId(), not through menuId.
			List<MenuSectionEntity> menuSections = new Select()
			.from(MenuSectionEntity.class).where("menu = ?", menu.getId()).execute();
			Log.i(tag,"Got the sections> "+menuSections.size());
			menu.setSections(menuSections);
			
			for (MenuSectionEntity section: menuSections) {
				
				List<MenuItemEntity> items = new Select()
				.from(MenuItemEntity.class).where("section = ?", section.getId()).execute();
				
				section.setItems(items);
				
			}
			
		}

		return menu;
	}

}
