package com.dorrobex.taskty;

import android.widget.GridView;

import com.dorrobex.taskty.fragments.HomeFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LaunchTest extends AppRun {

    @Test
    public void plainStartGoesHomeWithTheBackendsCategories() {
        launch();
        waitForScreen(HomeFragment.class);
        GridView grid = view(R.id.gv);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(6, grid.getAdapter().getCount());
    }
}
