package com.hp.smartmobile.persistance;

import com.hp.smartmobile.domain.App;

import java.util.List;

/**
 * Storage of the installed apps.
 */
public interface AppDao {
	List<App> findAll();

	void insert(App app);

	void update(App app);

	void remove(App app);
}
