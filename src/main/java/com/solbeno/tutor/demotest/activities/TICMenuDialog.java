/*
 * Builds the whole menu anew on each show(d): show creates a fresh vertical root, and each helper
 * adds its control to that root in call order, which is also the on-screen order. Initial values
 * come from the SettingCacheData and are applied before listeners are attached, so filling the
 * dialog does not call back. Afterwards, each user change goes straight to the IMoreListener. The
 * dialog never writes changes back into the cache data.
 */
package com.solbeno.tutor.demotest.activities;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solbeno.tutor.ui.adapter.RecyItemAdapter;
import com.solbeno.tutor.ui.bean.WebInfoBean;
import com.tencent.teduboard.TEduBoardController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

// The classroom menu: one control per IMoreListener method, each tagged with that method's name
// (an input's button with the name + "Btn"), filled from SettingCacheData on every show.
public class TICMenuDialog extends Dialog {

    /**
     * Ints from spinners are item positions, ints from seek bars are progress values, and ints
     * from colour pickers are ARGB colours.
     */
    public interface IMoreListener {
        void onEnableAudio(boolean status);

        void onSwitchAudioRoute(boolean isSpeaker);

        void onEnableCamera(boolean status);

        void onSwitchCamera(boolean isFront);

        void onSetDrawEnable(boolean enable);

        void onSyncDrawEnable(boolean enable);

        void onSetToolType(int type);

        void onBrushThin(int progress);

        void onSetTextSize(int progress);

        void onSetBrushColor(int color);

        void onSetTextColor(int color);

        void onSetTextStyle(int type);

        void onSetBackgroundColore(int color);

        void onSetBackgroundImage(String url);

        void onSetBackgroundH5(String url);

        void onUndo();

        void onRedo();

        void onClear();

        void onReset();

        void onAddBoard(String s);

        void onDeleteBoard(String s);

        void onGotoBoard(String s);

        void onPrevStep();

        void onNextStep();

        void onPrevBoard();

        void onNextBoard();

        void onScale(int scale);

        void onSetRatio(String ratio);

        void onSetFitMode(int mode);

        void onTransCodeFile(String path);

        void onDeleteFile(String fileId);

        void onGotoFile(String fileId);
    }

    /**
     * A caller-filled snapshot read once per show; boardIds and files must be non-null, because
     * show searches and iterates them.
     */
    public static class SettingCacheData {
        public boolean AudioEnable, AudioRoute, CameraEnable, CameraFront;
        public boolean isDrawEnable, isSynDrawEnable, canRedo, canUndo;
        public int ToolType, BrushThin, BrushColor, TextColor, BackgroundColor, GlobalBackgroundColor;
        public int TextSize, ScaleSize, FitMode, TextStyle;
        public String ration, currentBoardId, currentFileId;
        public List<String> boardIds;
        public List<TEduBoardController.TEduBoardFileInfo> files;
    }

    /**
     * A tool's position in this list is the type sent to onSetToolType, so reordering the list
     * changes what each entry sends.
     */
    private static final List<String> TOOLS = Arrays.asList("鼠标", "画笔", "橡皮擦", "激光笔", "直线", "空心椭圆",
            "空心矩形", "实心椭圆", "实心矩形", "点选", "框选", "文本", "缩放移动");
    /**
     * Preset ARGB choices shared by every colour spinner; colors() appends any other current
     * value.
     */
    private static final List<Integer> COLORS = Arrays.asList(0xFF000000, 0xFFFFFFFF, 0xFFFF0000, 0xFF00FF00,
            0xFF0000FF, 0xFFFFFF00);
    private final IMoreListener listener;
    private final List<WebInfoBean.ImageBean> charts;
    private LinearLayout root;

    public TICMenuDialog(Context context, IMoreListener listener, List<WebInfoBean.ImageBean> charts) {
        super(context);
        // requestWindowFeature has to precede setting any content, which is why it runs here
        // rather than in show.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.listener = listener;
        this.charts = charts;
    }

    /**
     * Each call rebuilds and replaces the content view, so controls from an earlier show are
     * discarded.
     */
    public void show(SettingCacheData d) {
        IMoreListener l = listener;
        root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(24, 24, 24, 24);
        root.setBackgroundColor(0xFFFFFFFF);
        row(check("麦克风", d.AudioEnable, "onEnableAudio", l::onEnableAudio),
                check("扬声器", d.AudioRoute, "onSwitchAudioRoute", l::onSwitchAudioRoute));
        row(check("摄像头", d.CameraEnable, "onEnableCamera", l::onEnableCamera),
                check("前置摄像头", d.CameraFront, "onSwitchCamera", l::onSwitchCamera));
        row(check("允许涂鸦", d.isDrawEnable, "onSetDrawEnable", l::onSetDrawEnable),
                check("数据同步", d.isSynDrawEnable, "onSyncDrawEnable", l::onSyncDrawEnable));
        spinner("工具", TOOLS, d.ToolType, "onSetToolType", l::onSetToolType);
        seek("画笔粗细", 100, d.BrushThin, "onBrushThin", l::onBrushThin);
        colors("画笔颜色", d.BrushColor, "onSetBrushColor", l::onSetBrushColor);
        seek("文字大小", 1000, d.TextSize, "onSetTextSize", l::onSetTextSize);
        colors("文字颜色", d.TextColor, "onSetTextColor", l::onSetTextColor);
        spinner("文字样式", Arrays.asList("常规", "粗体", "斜体", "粗斜体"), d.TextStyle, "onSetTextStyle", l::onSetTextStyle);
        // The global background colour is only displayed, as eight hex digits: 0xFFFFFFFF shows as
        // #FFFFFFFF.
        colors(String.format("背景颜色 (全局 #%08X)", d.GlobalBackgroundColor), d.BackgroundColor, "onSetBackgroundColore", l::onSetBackgroundColore);
        input("背景图片地址", "", "onSetBackgroundImage", l::onSetBackgroundImage);
        input("H5 背景地址", "", "onSetBackgroundH5", l::onSetBackgroundH5);
        // Undo and redo are enabled from the cached canUndo and canRedo flags; clear and reset
        // always are.
        row(button("撤销", d.canUndo, "onUndo", l::onUndo), button("重做", d.canRedo, "onRedo", l::onRedo),
                button("清空", true, "onClear", l::onClear), button("重置", true, "onReset", l::onReset));
        seek("缩放 (%)", 500, d.ScaleSize, "onScale", l::onScale);
        input("宽高比，如 16:9", d.ration, "onSetRatio", l::onSetRatio);
        spinner("内容适配", Arrays.asList("默认", "居中适应", "居中铺满"), d.FitMode, "onSetFitMode", l::onSetFitMode);
        // Selection starts at the current board's index in boardIds, and choosing another position
        // sends that board's id.
        spinner("白板", d.boardIds, d.boardIds.indexOf(d.currentBoardId), "onGotoBoard", i -> l.onGotoBoard(d.boardIds.get(i)));
        // Found by tag only because spinner() has already added it to root; the delete button
        // reads its selection when clicked.
        Spinner boards = root.findViewWithTag("onGotoBoard");
        // Deletes whichever board the spinner shows as selected at click time, not necessarily the
        // current board.
        row(button("删除白板", true, "onDeleteBoard", () -> l.onDeleteBoard((String) boards.getSelectedItem())),
                button("上一步", true, "onPrevStep", l::onPrevStep), button("下一步", true, "onNextStep", l::onNextStep));
        row(button("上一页", true, "onPrevBoard", l::onPrevBoard), button("下一页", true, "onNextBoard", l::onNextBoard));
        input("新白板背景地址（可空）", "", "onAddBoard", l::onAddBoard);
        // The spinner shows titles but the actions need ids, so the two lists are kept in step by
        // index.
        List<String> fileIds = new ArrayList<>(), titles = new ArrayList<>();
        for (TEduBoardController.TEduBoardFileInfo f : d.files) {
            fileIds.add(f.fileId);
            titles.add(f.title);
        }
        spinner("文件", titles, fileIds.indexOf(d.currentFileId), "onGotoFile", i -> l.onGotoFile(fileIds.get(i)));
        Spinner files = root.findViewWithTag("onGotoFile");
        // The selected position maps back to a file id through fileIds.
        row(button("删除文件", true, "onDeleteFile", () -> l.onDeleteFile(fileIds.get(files.getSelectedItemPosition()))));
        input("转码文件路径", "", "onTransCodeFile", l::onTransCodeFile);
        root.addView(label("图谱"));
        RecyclerView chartList = new RecyclerView(getContext());
        chartList.setTag("charts");
        chartList.setLayoutManager(new LinearLayoutManager(getContext()));
        RecyItemAdapter adapter = new RecyItemAdapter(getContext(), charts);
        // Tapping a chart sets its image as the board background.
        adapter.setOnClick(position -> l.onSetBackgroundImage(charts.get(position).getImage()));
        chartList.setAdapter(adapter);
        root.addView(chartList);
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(root);
        setContentView(scroll);
        show();
        // Widens the dialog window to match its parent, with height following the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private TextView label(String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextColor(0xFF333333);
        return tv;
    }

    private void row(View... views) {
        LinearLayout row = new LinearLayout(getContext());
        // Width 0 with weight 1 splits the row evenly among its views.
        for (View v : views) row.addView(v, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(row);
    }

    private CheckBox check(String text, boolean value, String tag, Consumer<Boolean> set) {
        CheckBox box = new CheckBox(getContext());
        box.setText(text);
        box.setTag(tag);
        // Checked state is set before the listener, so the initial value is not sent back to the
        // listener.
        box.setChecked(value);
        box.setOnCheckedChangeListener((v, checked) -> set.accept(checked));
        return box;
    }

    private Button button(String text, boolean enabled, String tag, Runnable action) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTag(tag);
        button.setEnabled(enabled);
        button.setOnClickListener(v -> action.run());
        return button;
    }

    private void seek(String text, int max, int value, String tag, IntConsumer set) {
        SeekBar bar = new SeekBar(getContext());
        bar.setTag(tag);
        bar.setMax(max);
        // Progress is set before the listener; SeekBar clamps values outside 0..max.
        bar.setProgress(value);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic and user changes are reported alike, because fromUser is ignored.
                set.accept(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        row(label(text), bar);
    }

    // Fires only when the selection moves away from the value it was filled with.
    private void spinner(String text, List<String> items, int selected, String tag, IntConsumer set) {
        Spinner spinner = new Spinner(getContext(), Spinner.MODE_DROPDOWN);
        spinner.setTag(tag);
        spinner.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, items));
        spinner.setSelection(selected);
        // A one-element array lets the anonymous listener update the last reported position. It
        // starts at the filled value, so the spinner's initial selection event is swallowed.
        int[] current = {selected};
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == current[0]) return;
                current[0] = position;
                set.accept(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        row(label(text), spinner);
    }

    private void colors(String text, int value, String tag, IntConsumer set) {
        List<Integer> colors = new ArrayList<>(COLORS);
        // Example: a current value of 0xFF123456, which is not a preset, becomes the seventh
        // entry, at index 6 and labelled #FF123456, so it can still be preselected.
        if (!colors.contains(value)) colors.add(value);
        List<String> names = new ArrayList<>();
        for (int c : colors) names.add(String.format("#%08X", c));
        // The chosen position is mapped back through the same list, so the listener receives the
        // colour rather than the index.
        spinner(text, names, colors.indexOf(value), tag, i -> set.accept(colors.get(i)));
    }

    private void input(String hint, String value, String tag, Consumer<String> set) {
        EditText edit = new EditText(getContext());
        edit.setHint(hint);
        edit.setText(value);
        edit.setTag(tag);
        // The text is read when the button is pressed, not when the row is built.
        row(edit, button("确定", true, tag + "Btn", () -> set.accept(edit.getText().toString())));
    }
}
