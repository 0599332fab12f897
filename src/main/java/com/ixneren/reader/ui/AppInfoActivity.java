/*
 * Shows a diagnostic screen of label/value rows: account id, build, channel, debug mode, push
 * client id, auth token and CPU ABI, plus a few rows that act when tapped. loadItems rebuilds the
 * shared infoItems list from live state, and InfoAdapter reads that same list, so every rebuild is
 * followed by notifyDataSetChanged to refresh the ListView. Taps dispatch on InfoItem.type: the
 * log-upload row toggles the upload count, one row opens the process-check log screen, and one
 * opens a URL-switch screen whose OK result triggers the same rebuild.
 */
package com.ixneren.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneren.migu.MiguAuthManager;
import com.ixneren.migu.MiguToken;
import com.ixneren.reader.ui.util.BookShelfManager;
import com.cysanor.common.utils.ConfigPrefs;
import com.ixneren.reader.util.encrypt.ClientEncryptUtil;
import com.ixneren.reader.util.encrypt.DeviceInfo;
import com.ixneren.readerapi.manager.AppSession;
import com.ixneren.readerapi.beans.IBookbase;
import com.ixneren.readerapi.beans.ShelfItemBook;
import com.ixneren.readerapi.utils.BitmapFileSaver;
import com.ixneren.readerapi.network.UrlManager;
import com.cysanor.common.CommonConfig;
import com.cysanor.common.activity.AnalyticsSupportedActivity;
import com.cysanor.common.network.CommonParams;
import com.cysanor.common.report.ReportManager;
import com.cysanor.common.utils.ToastUtil;
import com.tortevio.txtmfdzs.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class AppInfoActivity extends AnalyticsSupportedActivity {

    private ListView listView;
    /**
     * Backing list for InfoAdapter, created once in onCreate and then cleared and refilled in
     * place by loadItems, so the adapter keeps reading the same reference.
     */
    private List<InfoItem> infoItems;
    private InfoAdapter adapter;

    public static Intent newIntent(Context context) {
        return new Intent(context, AppInfoActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_app_info_layout);
        setTitle(R.string.app_name);
        listView = (ListView) findViewById(R.id.act_app_info_lv);
        // The list must exist before loadItems, which clears it first, and before the adapter is
        // attached, since getCount reads its size.
        infoItems = new ArrayList<InfoItem>();
        loadItems();
        adapter = new InfoAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows built with the two-argument InfoItem constructor keep type 0, which matches
                // no branch below, so tapping them does nothing.
                final InfoItem item = adapter.itemAt(position);
                if (item.type == 1) {
                    // export the app's database files
                    BitmapFileSaver.copyFiles("data/data/" + getPackageName() + "/databases/", CommonConfig.EXPORT_DIR, new FileFilter() {

                        @Override
                        public boolean accept(File pathname) {
                            return pathname.isDirectory() || pathname.getName().endsWith(".db");
                        }
                    });
                    ToastUtil.show("已将数据库导出至 " + CommonConfig.EXPORT_DIR);
                } else if (item.type == 2) {
                    // Toggles between two counts: exactly 10 becomes 1, and any other value,
                    // including 1, becomes 10; the rows are then rebuilt so the upload row shows
                    // the new number.
                    if (ReportManager.getInstance().getUploadCount() == 10) {
                        ReportManager.getInstance().setUploadCount(1);
                    } else {
                        ReportManager.getInstance().setUploadCount(10);
                    }
                    loadItems();
                    adapter.notifyDataSetChanged();
                } else if (item.type == 3) {
                    ShelfItemBook book = new ShelfItemBook(IBookbase.BookType.Type_Migu);
                    book.setBookId("380129107");
                    book.setName("王爷，回头爱");
                    book.setAuthorName("唐糖");
                    book.setCover("http://wap.cmread.com/r/cover_file/3144/351343144/20110114172130/cover180240.jpg");
                    BookShelfManager.getInstance().addBook(book);

                    book = new ShelfItemBook(IBookbase.BookType.Type_Migu);
                    book.setBookId("409274608");
                    book.setName("葬神诛仙");
                    book.setAuthorName("塞北三叔");
                    book.setCover("http://wap.cmread.com/r/cover_file/4608/409274608/20150820173216/cover180240.jpg");
                    BookShelfManager.getInstance().addBook(book);

                    book = new ShelfItemBook(IBookbase.BookType.Type_Migu);
                    book.setBookId("602812233");
                    book.setName("龙王传说");
                    book.setAuthorName("唐家三少");
                    book.setCover("http://wap.cmread.com/r/cover_file/2233/602812233/20160331095333/cover180240.jpg");
                    BookShelfManager.getInstance().addBook(book);

                } else if (item.type == 4) {
                    startActivity(CheckProcessActivity.newIntent(getBaseContext()));
                } else if (item.type == 5) {
                    // Request code 101 ties this launch to onActivityResult, which refreshes the
                    // rows only when the switch screen returns RESULT_OK.
                    startActivityForResult(SwitchUrlActivity.newIntent(getBaseContext()), 101);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or a cancelled result leaves the rows as they are.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            loadItems();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds every row from current state on each call, so values changed on this screen or by
     * the URL switch appear after a refresh; the order of the add calls is the on-screen order.
     */
    private void loadItems() {
        infoItems.clear();
        // Concatenating with an empty string turns the account id into text whatever its type.
        infoItems.add(new InfoItem("UID ", AppSession.getInstance().getAccountId() + ""));
        infoItems.add(new InfoItem("version ", CommonParams.getParam(CommonParams.ParamType.VERSION_NAME) + " ; " + CommonParams.getParam(CommonParams.ParamType.VERSION)));
        infoItems.add(new InfoItem("package ", getPackageName()));
        infoItems.add(new InfoItem("channel ", CommonParams.getParam(CommonParams.ParamType.CNID) + " ; " + CommonParams.getParam(CommonParams.ParamType.UMENG)));
        infoItems.add(new InfoItem("debug ", CommonParams.getDebugMode() + ""));
        infoItems.add(new InfoItem("代码版本： ", CommonParams.CODE_VERSION + ""));
        infoItems.add(new InfoItem("client ", ConfigPrefs.getInstance().getString("PUSH_TOKEN_CLIENT_ID")));
        MiguToken token = MiguAuthManager.getInstance().getToken();
        // A missing token is shown as an empty value instead of calling getValue on null.
        infoItems.add(new InfoItem("migu token ", token == null ? "" : token.getValue()));
        infoItems.add(new InfoItem("cpu ", Build.CPU_ABI));

        // Only these last three rows carry a type (2, 4 and 5), so only they react to taps; the
        // value is the current upload count followed by 条.
        infoItems.add(new InfoItem("日志上报", ReportManager.getInstance().getUploadCount() + "条", 2));
        infoItems.add(new InfoItem("检查流程日志", "", 4));
        infoItems.add(new InfoItem("切换当前的debug版本", "", 5));
    }

    @Override
    public void onBackPressed() {
        // The activity is finished first; in the test environment a background thread then fetches
        // the local and test DeviceInfo and marks both dirty, catching any exception inside the
        // thread.
        super.onBackPressed();
        if (CommonParams.isTestEnv()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        DeviceInfo info = ClientEncryptUtil.getDeviceInfo();
                        DeviceInfo testInfo = UrlManager.getTestDeviceInfo();
                        List<DeviceInfo> list = new ArrayList<DeviceInfo>();
                        testInfo.setDirtyFlag();
                        info.setDirtyFlag();
                        list.add(info);
                        list.add(testInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }


    /**
     * Thin adapter over the activity's infoItems; the position serves both as the list index and
     * as the item id.
     */
    class InfoAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return itemAt(position);
        }

        @Override
        public int getCount() {
            return infoItems.size();
        }

        public InfoItem itemAt(int position) {
            return infoItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates item_app_info only when no recycled view is given and stores its two
            // TextViews in a ViewHolder tag, so recycled rows skip findViewById.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(AppInfoActivity.this).inflate(R.layout.item_app_info, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.item_app_info_name_tv);
                holder.valueView = (TextView) convertView.findViewById(R.id.item_app_info_value_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final InfoItem item = itemAt(position);
            holder.nameView.setText(item.label);
            holder.valueView.setText(item.value);
            return convertView;
        }
    }

    class ViewHolder {
        public TextView nameView;
        public TextView valueView;
    }

    /**
     * One row: label and value are shown as given, and type selects the tap action, staying 0 when
     * the two-argument constructor is used.
     */
    class InfoItem {
        public String label, value;
        public int type;

        public InfoItem(String label, String value) {
            this.label = label;
            this.value = value;
        }

        public InfoItem(String label, String value, int type) {
            this.label = label;
            this.value = value;
            this.type = type;
        }
    }
}
