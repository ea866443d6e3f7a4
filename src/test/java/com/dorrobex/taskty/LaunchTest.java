package com.dorrobex.taskty;

import android.content.Intent;
import android.widget.GridView;

import com.dorrobex.taskty.activities.Categories;
import com.dorrobex.taskty.fragments.HomeFragment;

import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import host.AppHost;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void boot() {
        BackendServer.startFromSystemProperty();
        AppHost.boot();
    }

    @Test
    public void launchShowsHomeWithCategories() {
        Categories activity = AppHost.launch(new Intent());
        AppHost.idleUntil(() -> {
            GridView grid = activity.findViewById(R.id.gv);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() == 6;
        }, 10000);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
    }
}
