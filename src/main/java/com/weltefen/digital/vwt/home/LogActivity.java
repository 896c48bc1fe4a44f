/*
 * Lists the stored log entries and lets the user either clear them or email a copy of the app's
 * SQLite database. The email path first asks for write-storage permission; if it was not already
 * granted, onRequestPermissionsResult sends only once it is. sendEmail runs the shared-preference
 * import, copies the database into an emptied temp folder under a brand-and-date name, and shares
 * it through a FileProvider URI. LogAdapter draws each row from the same list object the activity
 * loaded, and the clear button refreshes it through updateLogList.
 */
package com.weltefen.digital.vwt.home;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.weltefen.digital.vwt.R;
import com.weltefen.digital.vwt.base.BaseActivity;
import com.weltefen.digital.vwt.dbhandler.DBHandlerLog;
import com.weltefen.digital.vwt.dbhandler.DBHandlerSharedPref;
import com.weltefen.digital.vwt.dbhandler.classes.LogData;
import com.weltefen.digital.vwt.utils.SHUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class LogActivity extends BaseActivity {
    private ListView listView;
    /**
     * Passed to the adapter by reference at creation; the clear handler reassigns it to a new list
     * before refreshing the adapter.
     */
    private List<LogData> logList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);

        listView = (ListView) findViewById(R.id.listLog);

        DBHandlerLog dbHandlerLog = new DBHandlerLog(this);
        this.logList = dbHandlerLog.getLogList();

        LogAdapter logAdapter = new LogAdapter(this, this.logList);

        listView.setAdapter(logAdapter);

        Button btnEmail = (Button) findViewById(R.id.btnEmail);
        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 101 must match the case in onRequestPermissionsResult, which calls
                // sendEmail only when permission is granted; a denial sends nothing.
                if (ActivityCompat.checkSelfPermission(LogActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(LogActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            101);
                } else {
                    sendEmail();
                }
            }
        });

        Button btnClear = (Button) findViewById(R.id.btnClear);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DBHandlerLog dbHandlerLog = new DBHandlerLog(LogActivity.this);
                dbHandlerLog.removeAll();
                // A fresh list is fetched and assigned before updateLogList, because the adapter
                // clears its own list first; passing that same object would empty it before it is
                // copied.
                LogActivity.this.logList = dbHandlerLog.getLogList();
                LogAdapter logAdapter = (LogAdapter) listView.getAdapter();
                logAdapter.updateLogList(LogActivity.this.logList);
            }
        });
    }

    private void sendEmail() {
        // The import runs before the database file is copied, so the attachment is taken after the
        // import has written its data.
        copySharedPreferrences();

        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_SUBJECT, "VWT DB");

        String emailTitle = "logs@app.example";
        // EXTRA_EMAIL takes a String array, so the single recipient goes in as a one-element
        // array.
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTitle});

        // Set the email body.
        String detailedReport = "Attached is the SQLite DB";
        detailedReport += "\nBrand: " + Build.BRAND;
        detailedReport += "\nModel: " + Build.MODEL;
        detailedReport += "\nOS Version: " + Build.VERSION.RELEASE;

        email.putExtra(Intent.EXTRA_TEXT, detailedReport);

        File src = new File(this.getFilesDir().getAbsolutePath(), "vwt.sqlite3");

        // Copy the db to temp folder
        String targetFolder = SHUtil.getTempPath(this);
        // The temp folder is emptied first, so only this copy is there when the attachment is
        // created.
        SHUtil.removeDirectoryContents(targetFolder);

        String formattedDate = new SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        // Brand and a "yyyy.MM.dd" date form the file name; Locale.ENGLISH keeps the date digits
        // independent of the device language.
        String fileName = "vwt-" + Build.BRAND + "-" + formattedDate + ".sqlite3";

        File temp = new File(targetFolder, fileName);
        try {
            SHUtil.copyFile(src, temp);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Unable to copy the database", Toast.LENGTH_LONG).show();
            // On a failed copy no email is started, because there would be no file to attach.
            return;
        }

        // The authority string must match the provider the app declares; the URI lets the mail app
        // open the file without direct access to app storage.
        Uri uriToFile = FileProvider.getUriForFile(this, "com.weltefen.digital.vwt.provider", temp);

        email.putExtra(Intent.EXTRA_STREAM, uriToFile);
        email.setType("application/x-sqlite3");
        // Grants the receiving app read access to the attached URI.
        email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(email);
    }

    private void copySharedPreferrences() {
        DBHandlerSharedPref dbHandlerSharedPref = new DBHandlerSharedPref(this);
        dbHandlerSharedPref.importFromSharedPreferences();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 101: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendEmail();
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }


    class LogAdapter extends BaseAdapter {
        private Context context;
        private List<LogData> logList;

        public LogAdapter(Context context, List<LogData> logList) {
            this.context = context;
            this.logList = logList;
        }

        @Override
        public int getCount() {
            return this.logList.size();
        }

        @Override
        public Object getItem(int position) {
            return this.logList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Each row's id is its log entry's logId.
            return this.logList.get(position).logId;
        }

        /**
         * Copies the entries into the adapter's own list and redraws; the argument must be a
         * different list object, or clear() empties it before addAll.
         */
        public void updateLogList(List<LogData> logList) {
            this.logList.clear();
            this.logList.addAll(logList);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = convertView;
            TextView txtDate, txtMethodName, txtClassName, txtInfo;

            // New rows are inflated once and keep their text views in a ViewHolder tag; recycled
            // rows reuse those views instead of looking them up again.
            if (rowView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(context);
                rowView = layoutInflater.inflate(R.layout.log_item, parent, false);

                txtDate = (TextView) rowView.findViewById(R.id.date);
                txtMethodName = (TextView) rowView.findViewById(R.id.method_name);
                txtClassName = (TextView) rowView.findViewById(R.id.class_name);
                txtInfo = (TextView) rowView.findViewById(R.id.info);

                ViewHolder viewHolder = new ViewHolder(txtDate, txtMethodName, txtClassName, txtInfo);
                rowView.setTag(viewHolder);
            } else {
                ViewHolder viewHolder = (ViewHolder) rowView.getTag();
                txtDate = viewHolder.txtDate;
                txtMethodName = viewHolder.txtMethodName;
                txtClassName = viewHolder.txtClassName;
                txtInfo = viewHolder.txtInfo;
            }

            LogData logData = this.logList.get(position);

            // Times show to the millisecond so entries logged within the same second can still be
            // told apart.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS");
            txtDate.setText(dateFormat.format(logData.time));
            txtMethodName.setText(logData.methodName);
            txtClassName.setText(logData.className);
            txtInfo.setText(logData.info);

            return rowView;
        }

        private class ViewHolder{
            private TextView txtDate;
            private TextView txtMethodName;
            private TextView txtClassName;
            private TextView txtInfo;
            private ViewHolder(TextView txtDate, TextView txtMethodName, TextView txtClassName, TextView txtInfo) {
                this.txtDate = txtDate;
                this.txtMethodName = txtMethodName;
                this.txtClassName = txtClassName;
                this.txtInfo = txtInfo;
            }
        }
    }
}
