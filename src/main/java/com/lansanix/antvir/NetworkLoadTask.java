package com.lansanix.antvir;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.TextView;

import com.pritadex.antivirus.ariaJNI;

import java.util.ArrayList;

class NetworkLoadTask extends AsyncTask {

    NetworkLoadTask(ActivityNetwork network) {
        this.progressDialog = new ProgressDialog(Tab_Home.homeInstance);
        this.networkActivity = network;
    }

    protected Object doInBackground(Object... parms) {
        return fetchNetwork((String[]) parms);
    }

    protected String fetchNetwork(String... parms) {
        BackgroundService.setBusy(50);
        ariaJNI jni = new ariaJNI();
        String result = jni.GetNetwork(0);
        BackgroundService.clearBusy();
        return result;
    }

    protected void onPostExecute(Object obj) {
        showNetworkList((String) obj);
    }

    protected void showNetworkList(String result) {
        try {
            if (this.progressDialog.isShowing())
                this.progressDialog.dismiss();
        } catch (Exception e) {
        }
        this.networkActivity.setContentView(R.layout.activity_network);
        ArrayList<Object> adapterItem = new ArrayList<>();
        char sF = (char) 10;
        char cF = ',';
        String[] split = result.split(String.valueOf(sF));
        int count = 0;
        TextView status = (TextView) this.networkActivity.findViewById(R.id.tvStatus);
        int menuNetwork = ActivityMain.getPrefInt("menu_network");
        for (int n = 0; n < split.length - 1; n++) {
            boolean go = true;
            String color_text = "#3a6ea5";
            String Local_Address = split[n].split(String.valueOf(cF))[1];
            String Remote_Address = split[n].split(String.valueOf(cF))[2];
            // Outside connections are grey; local-only ones are hidden when menu_network is 0
            if (Remote_Address.length() > 1) {
                String Local_IP = Local_Address.split(":")[0];
                String Remote_IP = Remote_Address.split(":")[0];
                if (!Local_IP.equals("127.0.0.1") && !Remote_IP.equals("127.0.0.1") && !Remote_IP.equals("0.0.0.0")) {
                    color_text = "#cccccc";
                } else if (menuNetwork == 0)
                    go = false;
            } else if (menuNetwork == 0)
                go = false;
            if (go) {
                try {
                    String Process_Uid = split[n].split(String.valueOf(cF))[0];
                    String Status = split[n].split(String.valueOf(cF))[3];
                    adapterItem.add(new Object[]{Process_Uid, Local_Address, Remote_Address, Status, color_text});
                    count++;
                } catch (Exception e) {
                }
            }
        }
        String countText = Integer.toString(count);
        status.setText(String.format(this.networkActivity.getString(R.string.netstat_result), countText));
        this.networkActivity.listView = (ListView) this.networkActivity.findViewById(R.id.lvApps);
        NetworkAdapter networkAdapter = new NetworkAdapter(this.networkActivity, adapterItem);
        this.networkActivity.listView.setAdapter(networkAdapter);
    }

    protected void onPreExecute() {
        this.progressDialog.setMessage(this.networkActivity.getString(R.string.msg_wait));
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }

    private final ProgressDialog progressDialog;
    final ActivityNetwork networkActivity;
}
