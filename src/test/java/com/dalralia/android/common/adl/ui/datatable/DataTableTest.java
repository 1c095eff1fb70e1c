package com.dalralia.android.common.adl.ui.datatable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.dalralia.android.common.ViewIds;
import com.dalralia.stub.AppDriver;
import com.dalralia.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h2000dp")
public class DataTableTest {

	private AppDriver app;

	@Before
	public void startServer() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		StubServer.start();
		app = new AppDriver();
		app.signIn();
	}

	private void p(String s) {
		System.out.println("SCREEN " + s + ": " + app.describe() + " TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void explore() {
		app.tap("Accounts");
		DataTableListActivity list = app.waitFor(DataTableListActivity.class);
		((Spinner) list.findViewById(ViewIds.filter)).setSelection(1);
		app.settle();
		p("filter active");
		list.searchView.setIconified(false);
		list.searchView.setQuery("cob", false);
		app.settle();
		p("search cob");
		app.back();
		p("search closed");
		app.tap("Acme Ltd");
		p("view");
		app.tap("Contacts");
		p("contacts");
		app.back();
		app.tap("Update");
		p("update");
		app.type("City", "Bradford");
		app.tap("Save");
		p("saved");
		app.tap("Create");
		p("create");
		app.type("Name", "Delta Farms");
		app.tap("Save");
		p("created");
		((Spinner) list.findViewById(ViewIds.filter)).setSelection(0);
		app.settle();
		p("all");
		System.out.println("COUNT " + list.adapter.getCount()+ " " + list.getListView().getChildCount() + " " + list.getListView().getHeight());
		app.tap("Delta Farms");
		app.tap("Delete");
		p("delete?");
		app.tap("Yes");
		p("deleted");
	}
}
