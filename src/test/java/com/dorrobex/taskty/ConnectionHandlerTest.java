/*
 * Checks what ConnectionHandler returns when a request fails: null from the GET form,
 * CONNECTION_ERROR from the POST form, and the body as sent on success. It then checks that the
 * category grid shows a toast when the backend is down.
 */
package com.dorrobex.taskty;

import androidx.viewpager.widget.ViewPager;

import com.dorrobex.taskty.fragments.CategoryFragment;
import com.dorrobex.taskty.fragments.HomeFragment;
import com.dorrobex.taskty.helper.ConnectionHandler;
import com.dorrobex.taskty.helper.TasketyConstants;

import org.json.JSONObject;
import org.junit.Test;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ConnectionHandlerTest extends AppRun {

    private static JSONObject recharge(String code) throws Exception {
        return new JSONObject().put("Code", code).put("Mobile", KNOWN_MOBILE)
                .put("customerGuid", KNOWN_GUID).put("IsWallet", true);
    }

    @Test
    public void failuresAreNullForAGetAndConnectionErrorForAPost() throws Exception {
        ConnectionHandler conn = new ConnectionHandler();
        // An endpoint the backend lacks gives null, just as the unreachable port below does.
        assertNull(conn.createConnection(TasketyConstants.baseUrl + "NoSuchEndpoint", "GET"));
        int closedPort;
        // A port just freed by a closed socket has no listener, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        assertNull(conn.createConnection("http://127.0.0.1:" + closedPort + "/ServiceCategory/GetAll", "GET"));

        String promo = TasketyConstants.cermBaseUrl + "CheckPromoCode";
        // A code the backend rejects yields the CONNECTION_ERROR constant.
        assertEquals(ConnectionHandler.CONNECTION_ERROR, conn.createConnection(recharge("NOSUCH"), promo, "POST"));
        // the recharge dialog's success check compares the whole body, quotes included
        assertEquals("\"Code Valid\"", conn.createConnection(recharge("RECH100"), promo, "POST"));
    }

    @Test
    public void theCategoryGridTellsTheUserWhenTheBackendIsDown() {
        launch();
        waitForScreen(HomeFragment.class);
        ViewPager banners = view(R.id.vp);
        // Home's banners must load before the backend stops, so only the grid's own request fails.
        waitFor(() -> banners.getAdapter() != null);
        server.stop();
        activity.setFragment(new CategoryFragment());
        waitForScreen(CategoryFragment.class);
        waitFor(() -> "connection failed please try again".equals(lastToast()));
    }
}
