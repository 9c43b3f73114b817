/*
 * Shows the logged-in driver's past rides, fetched from a server, as a scrolling list. onCreate
 * sets up the toolbar and list. If the connection check passes, it builds the history URL from
 * cf's base parts plus gdb's driver id and sends one Volley GET through the application's request
 * queue. The response listener turns the "product" array into RecycleValue rows for
 * RecycleAdapter, or shows the no-rides layout. Both exits, toolbar navigation and the back
 * button, set logstatus to '1' for this driver, set cf's driver_status and onoffbtnId to 1, start
 * MainActivity and finish this screen.
 */
package com.quadero.keke_g_driver.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quadero.keke_g_driver.Database.DataBaseHelper;
import com.quadero.keke_g_driver.R;
import com.quadero.keke_g_driver.Support.CommonFunction;
import com.quadero.keke_g_driver.Support.ItemClickListener;
import com.quadero.keke_g_driver.Support.MyApplication;
import com.quadero.keke_g_driver.Support.RecycleValue;
import com.quadero.keke_g_driver.Support.getDb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Yourrides extends AppCompatActivity {

    LinearLayout urrides,lay_noride;
    RecyclerView recyclerView;
    String deviceid,JSON_URL_VALUE ="";
    /**
     * Holds the parsed rows; the adapter is handed this same list object, not a copy, and onCreate
     * replaces it with a fresh empty list before any request is sent.
     */
    ArrayList<RecycleValue> rideList = new ArrayList<>();
    CommonFunction cf;
    DataBaseHelper db;
    getDb gdb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ride_history);

        db=new DataBaseHelper(this);
        cf=new CommonFunction(this);
        gdb = new getDb(Yourrides.this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The navigation icon leaves the screen just as onBackPressed does, only with the cf flags
        // set before the database update; either order ends in the same state.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cf.driver_status=1;
                cf.onoffbtnId=1;
                // The driver id is bound through the ? placeholder rather than joined into the SQL
                // text.
                db.stdriver_db.execSQL("UPDATE "+db.DriverDetails+" set logstatus='1' " +
                        "where driverid=?", new Object[]{gdb.getdriverid()});
                Intent urride=new Intent(Yourrides.this,MainActivity.class);
                startActivity(urride);
                // finish() removes this screen so going back from MainActivity doesn't land here
                // again.
                finish();

            }
        });

        rideList = new ArrayList<>();
        deviceid = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        urrides=(LinearLayout)findViewById(R.id.yourridelay);
        lay_noride=(LinearLayout)findViewById(R.id.lay_noride);
        recyclerView=(RecyclerView)findViewById(R.id.card_recycler_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(Yourrides.this);

        // Tells RecyclerView that adapter changes never change its own size, so it can skip
        // resizing itself when rows change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mLayoutManager);

        // Without a connection no request is sent; only a Snackbar explains it, and the list and
        // no-ride layouts keep the visibility set in the layout file.
        if (cf.IsInternetOn()) {

            JSON_URL_VALUE =cf.api+cf.php_RHISTORY+gdb.getdriverid();
            System.out.println("RHISTORY URL "+JSON_URL_VALUE);
            showValuesUsingVOLLEY();

        }
        else
        {
            Snackbar.make(urrides, getResources().getString(R.string.nointernet), Snackbar.LENGTH_LONG).show();
        }
    }
    /**
     * Sends the GET to JSON_URL_VALUE, so onCreate must set that field first. The progress
     * indicator shown here is dismissed in both the success and the error listener.
     */
    private void showValuesUsingVOLLEY() {
        String tag_string_req ="req_rhistory";
        cf.showTProgress(this);
        StringRequest stringRequest =new StringRequest(Request.Method.GET, JSON_URL_VALUE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        cf.dismissTProgress();
                        System.out.println("RHISTORY resp"+response);

                        try {
                            JSONObject obj = new JSONObject(response);
                            // "success" arrives as a string and is parsed to int; 0 means no
                            // rides, any other number means a "product" array is expected.
                            String suc=obj.getString("success");
                            int success=Integer.parseInt(suc);

                            if(success==0)
                            {
                                recyclerView.setVisibility(View.GONE);
                                lay_noride.setVisibility(View.VISIBLE);
                                Snackbar.make(urrides, getResources().getString(R.string.norides), Snackbar.LENGTH_LONG).show();
                            }else {
                                recyclerView.setVisibility(View.VISIBLE);
                                lay_noride.setVisibility(View.GONE);
                                JSONArray rideArray = obj.getJSONArray("product");


                                for (int i = 0; i < rideArray.length(); i++) {

                                    // Every ride object needs all seven keys; one missing key
                                    // makes getString throw and jumps to the catch, leaving the
                                    // rides added so far in rideList with no adapter set.
                                    JSONObject rideObject = rideArray.getJSONObject(i);

                                    RecycleValue ride = new RecycleValue(rideObject.getString("referanceid"),
                                            rideObject.getString("picklocation"),
                                            rideObject.getString("droplocation"),
                                            rideObject.getString("pickdate"),
                                            rideObject.getString("picktime"),
                                            rideObject.getString("drivercomm"),
                                            rideObject.getString("ccode"));

                                    // rideList is not cleared here; it starts empty only because
                                    // onCreate runs this request once.
                                    rideList.add(ride);
                                }

                                // The constructor ignores the second argument.
                                RecycleAdapter adapter = new RecycleAdapter(Yourrides.this, 0, rideList);
                                recyclerView.setAdapter(adapter);
                            }
                        }
                        catch (JSONException e) {

                            e.printStackTrace();
                            System.out.println("RHISTORY Excep "+e.getMessage());
                            // a reply that can't be read shows the empty state, as no rides do
                            recyclerView.setVisibility(View.GONE);
                            lay_noride.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cf.dismissTProgress();
                        // Only a missing connection gets a Toast; any other Volley error just
                        // dismisses the progress indicator.
                        if(error instanceof NoConnectionError)
                        {
                            Toast.makeText(Yourrides.this, getResources().getString(R.string.pleaseenableinternetconnection),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Sends a JSON Content-Type header although this GET carries no body.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        MyApplication.getInstance().addToRequestQueue(stringRequest, tag_string_req);
    }

    /**
     * super is not called, so the default back handling never runs; the screen closes only through
     * the finish() below, after the logstatus update and the MainActivity start.
     */
    @Override
    public void onBackPressed() {

        db.stdriver_db.execSQL("UPDATE "+db.DriverDetails+" set logstatus='1' " +
                "where driverid=?", new Object[]{gdb.getdriverid()});
        cf.driver_status=1;
        cf.onoffbtnId=1;
        Intent inti = new Intent(Yourrides.this, MainActivity.class);
        startActivity(inti);
        finish();
    }

    /**
     * Binds each RecycleValue to a yourride_items row, reading straight from the list it was
     * given.
     */
    public class RecycleAdapter extends RecyclerView.Adapter<RecycleAdapter.ViewHolder> {
        private ArrayList<RecycleValue> items;
        private Context activity;

        /**
         * Row click callback; onClick forwards a tap only when this is non-null.
         */
        private ItemClickListener clickListener;

        public RecycleAdapter(Context context, int resource, ArrayList<RecycleValue> objects) {
            items = objects;
            activity = context;

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.yourride_items, viewGroup, false);
            return new ViewHolder(view);
        }
        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
            // Shows the commission, then the currency code, e.g. drivercomm "150" and ccode "USD"
            // give "150 USD".
            viewHolder.txtprice.setText(items.get(i).getDrivercom() + " "+items.get(i).getCurencycode());
            // Date and time are joined by a literal "&", so pickdate "D" and picktime "T" show as
            // "D&T".
            viewHolder.txtdate.setText(items.get(i).getPickdate() + "&" + items.get(i).getPicktime());
            // Only the pickup text is trimmed; the drop-off text is shown as received.
            viewHolder.txtpickup.setText(items.get(i).getPickloc().trim());
            viewHolder.txtdropoff.setText(items.get(i).getDroploc());
            viewHolder.txtbookid.setText(items.get(i).getBookidd());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView txtpickup,txtdropoff,txtprice,txtdate,txtbookid;

            public ViewHolder(View itemView) {
                super(itemView);
                txtpickup = (TextView) itemView.findViewById(R.id.pickup);
                txtdropoff = (TextView) itemView.findViewById(R.id.dropoff);
                txtprice = (TextView) itemView.findViewById(R.id.price);
                txtdate = (TextView) itemView.findViewById(R.id.datetime);
                txtbookid = (TextView) itemView.findViewById(R.id.bookingid);

                // The row view is stored as its own tag.
                itemView.setTag(itemView);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the row is
                // being removed or the data is changing, and that value is passed on unchanged.
                if (clickListener != null) clickListener.onClick(v, getAdapterPosition());
            }
        }
    }
}
