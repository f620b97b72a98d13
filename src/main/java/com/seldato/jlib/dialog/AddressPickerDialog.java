/*
 * Shows a three-level province, city and county picker made of three WheelViews, filled from
 * string array resources whose entries each hold a name and a code. initData loads the province
 * list, and the city and county lists for the starting indexes, before any view exists; onCreate
 * then binds adapters, colors and listeners. Turning a higher wheel reloads the lower lists by the
 * chosen code and resets their selections to the first row, so the stored indexes match the
 * arrays. A level with no data is kept as a null array with index -1 and shown as one blank row.
 * Confirm passes the stored names and codes to OnAddressSelListener and closes the dialog.
 */
package com.seldato.jlib.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldato.jlib.dialog.listener.OnAddressSelListener;
import com.seldato.jlib.tool.MResource;
import com.seldato.jlib.wheel.OnWheelChangedListener;
import com.seldato.jlib.wheel.WheelView;
import com.seldato.jlib.wheel.adapters.AbstractWheelTextAdapter;

/**
 * 显示选择省市区的对话框
 */
public class AddressPickerDialog extends BaseDialog implements
        android.view.View.OnClickListener
{

    /**
     * Used for every resource lookup and for building the wheel adapters, including in initData,
     * which runs from the constructor before onCreate.
     */
    private Context context;//上下文信息

    private boolean drawShadows = false;//是否绘制阴影
    private int visibleItems = 3;//可见选择项的个数
    /**
     * For these three colors, onCreate treats -1 as not set and leaves that wheel attribute alone;
     * the setters further down forward any value, -1 included, once the wheels exist.
     */
    private int defaultColor = -1;//字体自定义颜色
    private int selectorColor = -1;//选中行的背景颜色
    private int centerLineColor = -1;//选中行的边线颜色

    private TextView titleTV;//对话框头标题
    private LinearLayout titleLayout;//对话框标题布局
    private TextView cancelTV;//取消按钮
    private TextView confirmTV;//确定按钮
    private String title;//头标题
    private OnAddressSelListener onAddressClickListener;//监听选择地址的效果

    private WheelView wv_province;//省/直辖市显示控制器
    private WheelView wv_city;//市区显示控制器
    private WheelView wv_county;//区/县显示控制器

    /**
     * Each name array runs parallel to its code array below: index i of both comes from the same
     * resource entry. A null city or county array means that level has no data for the current
     * parent.
     */
    private String[] provinces = null;//省/直辖市名称数组信息
    private String[] cities = null;//市区名称数组信息
    private String[] counties = null;//区/县名称数组信息

    private String[] provinces_code = null;//省/直辖市编码数组信息
    private String[] cities_code = null;//市区编码数组信息
    private String[] counties_code = null;//区/县编码数组信息

    /**
     * Given to a wheel whose level has no data, so it shows one blank row rather than none.
     */
    private String[] array_empty = new String[] { "" };//没有数据时填充的数组

    /**
     * Indexes into the arrays above; a lower level's index is -1 while its array is null. onClick
     * reads these rather than the wheels, so every change to an array must reset its index too.
     */
    private int proSelectIndex = 0;//默认选中的省/直辖市的索引位置
    private int citySelectIndex = 0;//默认选中的市区的索引位置
    private int countySelectIndex = 0;//默认选中的区/县的索引位置

    private String confirmText = null;//确定按钮的文字
    private String cancelText = null;//取消按钮的文字

    /**
     * Starts at index 0 on all three levels; initData runs here so the lists exist before onCreate
     * needs them.
     */
    public AddressPickerDialog(Context context) {
        super(context, R.style.libdroid_dialog_theme);

        this.context = context;
        initData();
    }

    /**
     * 指定省/市/区的索引位置
     * 
     * @param proSelectIndex 省/直辖市的索引位置
     * @param citySelectIndex 市区的索引位置
     * @param countySelectIndex 区/县的索引位置
     */
    public AddressPickerDialog(Context context, int proSelectIndex,
            int citySelectIndex, int countySelectIndex) {
        super(context, R.style.libdroid_dialog_theme);

        this.context = context;
        // The indexes must be set before initData, which uses them to choose which city and county
        // arrays to load; for example (2, 1, 0) loads the cities of the third province and then
        // the counties of its second city.
        this.proSelectIndex = proSelectIndex;
        this.citySelectIndex = citySelectIndex;
        this.countySelectIndex = countySelectIndex;
        initData();
    }

    /**
     * 设置选中地址的对话框监听事件
     * 
     * @param onAddressClickListener
     */
    public void setOnAddressClickListener(
            OnAddressSelListener onAddressClickListener) {
        this.onAddressClickListener = onAddressClickListener;
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    /**
     * Read only in onCreate, so a new value affects the wheels only if set before the dialog is
     * first shown.
     */
    public void setVisibleItems(int visibleItems) {
        this.visibleItems = visibleItems;
    }

    /**
     * 读取省/直辖市、市区、区/县的信息在对象中
     */
    private void initData() {
        // Every entry is a name and a code joined by "@-@": the split puts the name at index 0 and
        // the code at index 1, so "Name@-@11" gives name "Name" and code "11".
        String[] pvd = context.getResources()
                .getStringArray(R.array.address_province);
        provinces = new String[pvd.length];
        provinces_code = new String[pvd.length];
        for (int i = 0; i < pvd.length; i++) {
            String[] item = pvd[i].split("\\@\\-\\@");
            provinces[i] = item[0];
            provinces_code[i] = item[1];
        }

        // Cascades from the chosen province: its code selects the city array, then the chosen
        // city's code selects the county array. A level that comes back null gets index -1, and
        // counties stay null when cities are missing.
        getCities(provinces_code[proSelectIndex]);
        if (cities == null) {
            citySelectIndex = -1;
        } else {
            getCounties(cities_code[citySelectIndex]);
        }
        countySelectIndex = counties == null ? -1 : countySelectIndex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The views exist only from here on; values given earlier to the setters were only stored,
        // and the lines below apply them.
        setContentView(R.layout.libdroid_dialog_picker_address_view);
        setWindow();
        // Touches outside the dialog do not close it.
        setCanceledOnTouchOutside(false);

        titleTV = (TextView) findViewById(R.id.title_tv);
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        // An empty or null title hides the whole title bar.
        if (!TextUtils.isEmpty(title)) {
            titleLayout.setVisibility(View.VISIBLE);
            titleTV.setText(title);
        } else {
            titleLayout.setVisibility(View.GONE);
        }

        // 取消按钮
        cancelTV = (TextView) findViewById(R.id.cancel_tv);
        cancelTV.setOnClickListener(this);

        // An empty text keeps the label from the layout.
        if (!TextUtils.isEmpty(cancelText)) {
            cancelTV.setText(cancelText);
        }

        // 确认按钮
        confirmTV = (TextView) findViewById(R.id.confirm_tv);
        confirmTV.setOnClickListener(this);

        if (!TextUtils.isEmpty(confirmText)) {
            confirmTV.setText(confirmText);
        }

        // All three wheels are non-cyclic, so scrolling stops at the first and last entries.
        wv_province = (WheelView) findViewById(R.id.province_picker);
        wv_province.setCyclic(false);
        wv_province.setVisibleItems(visibleItems);
        wv_province.setDrawShadows(drawShadows);

        wv_city = (WheelView) findViewById(R.id.city_picker);
        wv_city.setCyclic(false);
        wv_city.setVisibleItems(visibleItems);
        wv_city.setDrawShadows(drawShadows);

        wv_county = (WheelView) findViewById(R.id.county_picker);
        wv_county.setCyclic(false);
        wv_county.setVisibleItems(visibleItems);
        wv_county.setDrawShadows(drawShadows);

        if (defaultColor != -1) {
            wv_province.setDefaultColor(defaultColor);
            wv_city.setDefaultColor(defaultColor);
            wv_county.setDefaultColor(defaultColor);
        }

        if (selectorColor != -1) {
            wv_province.setSelectorColor(selectorColor);
            wv_city.setSelectorColor(selectorColor);
            wv_county.setSelectorColor(selectorColor);
        }

        if (centerLineColor != -1) {
            wv_province.setCenterLineColor(centerLineColor);
            wv_city.setCenterLineColor(centerLineColor);
            wv_county.setCenterLineColor(centerLineColor);
        }

        //给选择器添加各自的事件侦听
        wv_province.addChangingListener(wheelListener_province);
        wv_city.addChangingListener(wheelListener_city);
        wv_county.addChangingListener(wheelListener_county);

        // Each wheel gets its array, or array_empty when that level is null; a null level is
        // placed on row 0 since its stored index is -1.
        wv_province.setViewAdapter(new AddressAdapter<String>(context,
                provinces));
        wv_province.setCurrentItem(proSelectIndex);

        wv_city.setViewAdapter(new AddressAdapter<String>(context,
                cities == null ? array_empty : cities));
        wv_city.setCurrentItem(cities == null ? 0 : citySelectIndex);

        wv_county.setViewAdapter(new AddressAdapter<String>(context,
                counties == null ? array_empty : counties));
        wv_county.setCurrentItem(counties == null ? 0 : countySelectIndex);
    }

    /**
     * 根据省/直辖市的编码获取对应的市区信息
     * 
     * @param code
     */
    private void getCities(String code) {
        // The array name is built from the parent code, e.g. province code "11" gives
        // "address_city_11"; MResource resolves that name, and an id of 0 or less is taken as no
        // such array.
        String name = "address_city_" + code;
        int id = MResource.getIdByName(context, "array", name);// 从资源中获取市的列表
        // When no array is found, or it is empty, cities and cities_code are left null.
        cities = null;
        cities_code = null;
        if (id > 0) {
            String[] ctys = context.getResources().getStringArray(id);
            if (ctys != null && ctys.length > 0) {
                cities = new String[ctys.length];
                cities_code = new String[ctys.length];
                for (int i = 0; i < ctys.length; i++) {
                    String[] item = ctys[i].split("\\@\\-\\@");
                    cities[i] = item[0];
                    cities_code[i] = item[1];
                }
            }
        }
    }

    /**
     * 根据市/州的编码获取区/县的信息
     * 
     * @param code
     */
    private void getCounties(String code) {
        // Same lookup for counties: city code "0101" gives "address_county_0101". The same
        // null rule applies when nothing is found.
        String name = "address_county_" + code;
        int id = MResource.getIdByName(context, "array", name);// 从资源中获取县的列表
        // Both are cleared first so that a failed lookup never leaves the previous city's counties
        // behind.
        counties = null;
        counties_code = null;
        if (id > 0) {
            String[] ctys = context.getResources().getStringArray(id);
            if (ctys != null && ctys.length > 0) {
                counties = new String[ctys.length];
                counties_code = new String[ctys.length];
                for (int i = 0; i < ctys.length; i++) {
                    String[] item = ctys[i].split("\\@\\-\\@");
                    counties[i] = item[0];
                    counties_code[i] = item[1];
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel closes without calling the listener.
        if (v.getId() == R.id.cancel_tv) {
            this.dismiss();
        } else if (v.getId() == R.id.confirm_tv) {
            if (onAddressClickListener != null) {
                // Reports the stored indexes rather than reading the wheels at click time. The
                // listeners keep the two in step. A level with no data is reported as "".
                onAddressClickListener.onSelAddress(
                        provinces[proSelectIndex],
                        provinces_code[proSelectIndex],
                        cities == null ? "" : cities[citySelectIndex],
                        cities == null ? "" : cities_code[citySelectIndex],
                        counties == null ? "" : counties[countySelectIndex],
                        counties == null ? "" : counties_code[countySelectIndex]);
            }
            // Closes whether or not a listener was set.
            this.dismiss();
        }
    }

    /**
     * 省/直辖市事件侦听
     */
    OnWheelChangedListener wheelListener_province = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // Province change: load the cities of the new province, then the counties of its first
            // city, and reset both lower indexes to 0, or to -1 where a level is empty. For
            // example, moving to a province with no city array sets both lower indexes to -1, and
            // both lower wheels show one blank row.
            proSelectIndex = wv_province.getCurrentItem();

            getCities(provinces_code[proSelectIndex]);
            citySelectIndex = cities == null ? -1 : 0;

            if (cities == null) {
                counties = null;
            } else {
                getCounties(cities_code[citySelectIndex]);
            }
            countySelectIndex = counties == null ? -1 : 0;

            wv_city.setViewAdapter(new AddressAdapter<String>(context, cities == null ? array_empty//设置count==0时只用显示空格
                    : cities));
            wv_county.setViewAdapter(new AddressAdapter<String>(context,
                    counties == null ? array_empty//设置count==0时只用显示空格
                            : counties));
            // Moves both lower wheels to row 0 to match the indexes set above.
            wv_city.setCurrentItem(0);
            wv_county.setCurrentItem(0);
        }
    };

    /**
     * 市区事件侦听
     */
    OnWheelChangedListener wheelListener_city = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // City change: load the counties of the newly chosen city and reset the county index
            // to 0, or to -1 when that city has none.
            citySelectIndex = wv_city.getCurrentItem();
            getCounties(cities_code[citySelectIndex]);
            countySelectIndex = counties == null ? -1 : 0;

            //如果市区没有区/县
            wv_county.setViewAdapter(new AddressAdapter<String>(context,//重新设置区/县
                    counties == null ? array_empty//设置count==0时只用显示空格
                            : counties));
            wv_county.setCurrentItem(0);//初始值
        }
    };

    /**
     * 区/县事件侦听
     */
    OnWheelChangedListener wheelListener_county = new OnWheelChangedListener() {
        @Override
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // The county wheel has nothing below it, so only its index is recorded.
            countySelectIndex = wv_county.getCurrentItem();
        }
    };

    public int getDefaultColor() {
        return defaultColor;
    }

    /**
     * Stored for onCreate and applied to all three wheels at once when they exist; wv_province is
     * checked as the sign that onCreate has found all three. The selector and center line setters
     * below follow the same rule.
     */
    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
        if (null != wv_province) {
            wv_province.setDefaultColor(defaultColor);
            wv_city.setDefaultColor(defaultColor);
            wv_county.setDefaultColor(defaultColor);
        }
    }

    public int getSelectorColor() {
        return selectorColor;
    }

    public void setSelectorColor(int selectorColor) {
        this.selectorColor = selectorColor;
        if (null != wv_province) {
            wv_province.setSelectorColor(selectorColor);
            wv_city.setSelectorColor(selectorColor);
            wv_county.setSelectorColor(selectorColor);
        }
    }

    public int getCenterLineColor() {
        return centerLineColor;
    }

    public void setCenterLineColor(int centerLineColor) {
        this.centerLineColor = centerLineColor;
        if (null != wv_province) {
            wv_province.setCenterLineColor(centerLineColor);
            wv_city.setCenterLineColor(centerLineColor);
            wv_county.setCenterLineColor(centerLineColor);
        }
    }

    /**
     * 根据省/直辖市、市/州、区/县的编码获取省/直辖市、市/州、区/县的名称
     * 
     * @param proCode 省/直辖市编码
     * @param cityCode 市/州编码
     * @param countyCode 区/县编码
     * @return 拼接后的已找到的名称；任一编码为空时返回空字符串
     */
    public String setAddrCode(String proCode, String cityCode, String countyCode) {
        if (TextUtils.isEmpty(proCode) || TextUtils.isEmpty(cityCode)
                || TextUtils.isEmpty(countyCode)) {
            return "";
        }

        // Finds the province by code and loads its cities, then finds the city among them and
        // loads its counties, then finds the county; each match updates its stored index, so if
        // onCreate has not yet run it opens the wheels there. Found names are joined in order, and
        // a level that is not found adds nothing.
        StringBuilder result = new StringBuilder("");
        for (int index = 0; index < provinces_code.length; index++) {
            if (proCode.equals(provinces_code[index])) {
                proSelectIndex = index;
                getCities(proCode);//获取该省/直辖市下的所有市区
                counties = null;//区/县在找到市区后重新读取
                result.append(provinces[index]);
                break;
            }
        }

        if (null != cities_code) {
            for (int index = 0; index < cities_code.length; index++) {
                if (cityCode.equals(cities_code[index])) {
                    citySelectIndex = index;
                    getCounties(cityCode);//获取该市/州下的所有区/县

                    // The city name is skipped when it equals the text so far, which at this point
                    // is just the province name; e.g. province "X" with city "X" and county "Y"
                    // gives "XY", not "XXY".
                    if (!result.toString().equals(cities[index])) {//避免北京市内容重复
                        result.append(cities[index]);
                    }

                    break;
                }
            }
        }

        if (null != counties_code) {
            // This loop does not stop at the first match, so with duplicate codes the last match
            // sets the index and every matching name is appended.
            for (int index = 0; index < counties_code.length; index++) {
                if (countyCode.equals(counties_code[index])) {
                    countySelectIndex = index;
                    result.append(counties[index]);
                }
            }
        }

        return result.toString();
    }

    /**
     * 设置确认按钮的文字
     * 
     * @param confirmText
     */
    public void setConfirmText(String confirmText) {
        // An empty text is stored but leaves the current label unchanged.
        this.confirmText = confirmText;
        if (confirmTV != null && !TextUtils.isEmpty(this.confirmText)) {
            confirmTV.setText(this.confirmText);
        }
    }

    /**
     * 设置取消按钮的文字
     * 
     * @param cancelText
     */
    public void setCancelBtnText(String cancelText) {
        this.cancelText = cancelText;
        if (cancelTV != null && !TextUtils.isEmpty(this.cancelText)) {
            cancelTV.setText(this.cancelText);
        }
    }

    /**
     * 设置对话框标题
     * 
     * @param text
     */
    public void setTitle(String text) {
        // Unlike the button setters, an empty title hides the title bar when the views exist.
        this.title = text;
        if (titleTV != null && !TextUtils.isEmpty(this.title)) {
            titleLayout.setVisibility(View.VISIBLE);
            titleTV.setText(this.title);
        } else if (titleLayout != null) {
            titleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 获取确认按钮对象
     * 
     * @return
     */
    public TextView getConfirmTV() {
        // Null until onCreate has run.
        return confirmTV;
    }

    /**
     * 获取取消按钮对象
     * 
     * @return
     */
    public TextView getCancelTV() {
        return cancelTV;
    }

    /**
     * 获得对话框标题
     * 
     * @return
     */
    public TextView getTitleTV() {
        return this.titleTV;
    }

    /**
     * The adapter for the wheels.
     */
    class AddressAdapter<T> extends AbstractWheelTextAdapter
    {
        /**
         * The rows shown by the wheel; getItemsCount is its length, so array_empty counts as one
         * row.
         */
        private T[] items;//数据

        /**
         * Constructor
         * 
         * @param context 上下文
         * @param items 元素
         */
        public AddressAdapter(Context context, T[] items) {
            // Rows come from the item layout, with the text written into name_tv.
            super(context, R.layout.libdroid_dialog_picker_address_item, 0);
            setItemTextResource(R.id.name_tv);
            this.items = items;
        }

        @Override
        public CharSequence getItemText(int index) {
            // An index outside the array gives null instead of throwing; CharSequence items are
            // returned as they are, others through toString.
            if (index >= 0 && index < items.length) {
                T item = items[index];
                if (item instanceof CharSequence) {
                    return (CharSequence) item;
                }
                return item.toString();
            }
            return null;
        }

        @Override
        public int getItemsCount() {
            return items.length;
        }
    }

}
