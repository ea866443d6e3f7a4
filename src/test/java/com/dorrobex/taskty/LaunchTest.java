/*
 * Starts the app two ways and checks where it lands. A plain launch reaches HomeFragment, whose
 * grid fills with six categories once the backend's version request is logged. A launch whose
 * intent carries the categoryId extra 4 opens Tasks, listing two offers with offer 401 first.
 */
package com.dorrobex.taskty;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.dorrobex.taskty.fragments.HomeFragment;
import com.dorrobex.taskty.fragments.Tasks;
import com.dorrobex.taskty.models.TasksModel;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LaunchTest extends AppRun {

    @Test
    public void plainStartChecksTheVersionAndGoesHomeWithTheBackendsCategories() {
        launch();
        waitForScreen(HomeFragment.class);
        GridView grid = view(R.id.gv);
        // Reading the count before the adapter is set would throw, so the wait guards it as well
        // as the version request.
        waitFor(() -> grid.getAdapter() != null && server.log().contains("GET /version.json"));
        assertEquals(6, grid.getAdapter().getCount());
    }

    @Test
    public void aCategoryIdExtraOpensThatCategorysOffers() {
        launch(new Intent().putExtra("categoryId", 4));
        ListView offers = waitForScreen(Tasks.class).getView().findViewById(R.id.tasks_list);
        waitFor(() -> offers.getAdapter() != null);
        assertEquals(2, offers.getAdapter().getCount());
        assertEquals("401", ((TasksModel) offers.getAdapter().getItem(0)).getId());
    }
}
