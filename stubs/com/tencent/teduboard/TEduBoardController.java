// Stand-in for the Tencent whiteboard SDK (com.tencent.teduboard.TEduBoardController): keeps the board's settings, boards, files and undo history and fires its callbacks on the main thread; its view and snapshot paint the current board's background only. Not the SDK.
package com.tencent.teduboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class TEduBoardController {
    public static final String DEFAULT_ID = "#DEFAULT";

    public interface TEduBoardCallback {
        void onTEBInit();

        void onTEBError(int code, String msg);

        void onTEBWarning(int code, String msg);

        void onTEBHistroyDataSyncCompleted();

        void onTEBAddBoard(List<String> boardIds, String currentBoardId);

        void onTEBDeleteBoard(List<String> boardIds, String currentBoardId);

        void onTEBRefresh();

        void onTEBGotoBoard(String boardId, String fileId);

        void onTEBRectSelected();

        void onTEBSyncData(String data);

        void onTEBAddImageElement(String path);

        void onTEBSnapshot(String path, int code, String msg);

        void onTEBUndoStatusChanged(boolean status);

        void onTEBRedoStatusChanged(boolean status);

        void onTEBAddTranscodeFile(String fileId);

        void onTEBAddImagesFile(String fileId);

        void onTEBFileUploadProgress(String fileId, int totalBytes, int uploadBytes, int uploadSpeed, float progress);

        void onTEBFileUploadStatus(String fileId, int status, int code, String msg);

        void onTEBImageStatusChanged(String fileID, String fileURL, int status);

        void onTEBSwitchFile(String fileId);

        void onTEBFileTranscodeProgress(String fileId, String url, String businessId, TEduBoardTranscodeFileResult result);

        void onTEBDeleteFile(String fileId);

        void onTEBGotoStep(int currentStep, int currentBoardSteps);

        void onTEBBackgroundH5StatusChanged(String fileId, String url, int status);

        void onTEBSetBackgroundImage(String url);

        void onTEBH5FileStatusChanged(String fileId, int status);

        void onTEBVideoStatusChanged(String url, int currentStatus, float startTime, float duration);
    }

    public static class TEduBoardColor {
        public int red, green, blue, alpha;

        public TEduBoardColor(int red, int green, int blue, int alpha) {
            this.red = red;
            this.green = green;
            this.blue = blue;
            this.alpha = alpha;
        }

        public TEduBoardColor(int color) {
            this(Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color));
        }

        public int toInt() {
            return Color.argb(alpha, red, green, blue);
        }
    }

    public static class TEduBoardAuthParam {
        public int sdkAppId;
        public String userId, userSig;

        public TEduBoardAuthParam(int sdkAppId, String userId, String userSig) {
            this.sdkAppId = sdkAppId;
            this.userId = userId;
            this.userSig = userSig;
        }
    }

    public static class TEduBoardInitParam {
        public TEduBoardColor brushColor = new TEduBoardColor(255, 0, 0, 255);
        public float smoothLevel;
    }

    public static class TEduBoardTranscodeConfig {
    }

    public static class TEduBoardTranscodeFileResult {
        public String title, url;
        public int pages;
        public float progress;
    }

    public static class TEduBoardSnapshotInfo {
        public String path;
    }

    public static class TEduBoardFileInfo {
        public String fileId, title;
        final List<String> boards = new ArrayList<>();

        TEduBoardFileInfo(String fileId, String title) {
            this.fileId = fileId;
            this.title = title;
        }
    }

    private static class Page {
        TEduBoardColor background;
        String image, h5;
        int imageMode;
        final List<Page> undo = new ArrayList<>(), redo = new ArrayList<>();

        Page copy() {
            Page p = new Page();
            p.restore(this);
            return p;
        }

        void restore(Page p) {
            background = p.background;
            image = p.image;
            h5 = p.h5;
            imageMode = p.imageMode;
        }
    }

    private final Context context;
    private final List<TEduBoardCallback> callbacks = new ArrayList<>();
    private final Map<String, TEduBoardFileInfo> files = new LinkedHashMap<>();
    private final Map<String, Page> pages = new HashMap<>();
    private String currentFile, currentBoard;
    private int seq;
    private boolean drawEnable = true, dataSyncEnable = true;
    private int toolType = 1, brushThin = 100, textSize = 320, textStyle, scale = 100, fitMode;
    private TEduBoardColor brushColor = new TEduBoardColor(255, 0, 0, 255), textColor = new TEduBoardColor(Color.BLACK);
    private final TEduBoardColor globalBackground = new TEduBoardColor(Color.WHITE);
    private String ratio = "16:9";
    private View view;
    private String paintedPath;
    private Bitmap paintedImage;

    public TEduBoardController(Context context) {
        this.context = context;
        reset();
    }

    /**
     * This stub returns a fixed string, whereas the whiteboard SDK reports its own version number.
     */
    public static String getVersion() {
        return "stand-in";
    }

    public void addCallback(TEduBoardCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(TEduBoardCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * The auth parameters, room id and smoothing level are ignored here and both init events are
     * posted at once; the SDK first logs in to its service and reports init only after that.
     */
    public void init(TEduBoardAuthParam authParam, int roomId, TEduBoardInitParam initParam) {
        brushColor = initParam.brushColor;
        fire(TEduBoardCallback::onTEBInit);
        fire(TEduBoardCallback::onTEBHistroyDataSyncCompleted);
    }

    public View getBoardRenderView() {
        if (view == null) {
            view = new View(context) {
                @Override
                protected void onDraw(Canvas canvas) {
                    paint(canvas, getWidth(), getHeight());
                }
            };
        }
        return view;
    }

    /**
     * The drawing flag, tool, brush, text, scale and fit-mode settings are only stored and read
     * back in this stub, and none of them changes what is painted; the SDK applies them to drawing
     * and display.
     */
    public void setDrawEnable(boolean enable) {
        drawEnable = enable;
    }

    public boolean isDrawEnable() {
        return drawEnable;
    }

    /**
     * The flag is only stored, since this stub never produces or sends board data; the SDK syncs
     * board operations to the room while it is on.
     */
    public void setDataSyncEnable(boolean enable) {
        dataSyncEnable = enable;
    }

    public boolean isDataSyncEnable() {
        return dataSyncEnable;
    }

    public void setToolType(int type) {
        toolType = type;
    }

    public int getToolType() {
        return toolType;
    }

    public void setBrushThin(int thin) {
        brushThin = thin;
    }

    public int getBrushThin() {
        return brushThin;
    }

    public void setBrushColor(TEduBoardColor color) {
        brushColor = color;
    }

    public TEduBoardColor getBrushColor() {
        return brushColor;
    }

    public void setTextColor(TEduBoardColor color) {
        textColor = color;
    }

    public TEduBoardColor getTextColor() {
        return textColor;
    }

    public void setTextSize(int size) {
        textSize = size;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextStyle(int style) {
        textStyle = style;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public void setBoardScale(int scale) {
        this.scale = scale;
    }

    public int getBoardScale() {
        return scale;
    }

    public void setBoardRatio(String ratio) {
        if (ratio.matches("[1-9]\\d*:[1-9]\\d*")) this.ratio = ratio;
    }

    public String getBoardRatio() {
        return ratio;
    }

    public void setBoardContentFitMode(int mode) {
        fitMode = mode;
    }

    public int getBoardContentFitMode() {
        return fitMode;
    }

    public TEduBoardColor getGlobalBackgroundColor() {
        return globalBackground;
    }

    public void setBackgroundColor(TEduBoardColor color) {
        record();
        page().background = color;
        changed();
    }

    public TEduBoardColor getBackgroundColor() {
        return page().background != null ? page().background : globalBackground;
    }

    public void setBackgroundImage(String url, int mode) {
        record();
        page().image = url;
        page().imageMode = mode;
        page().h5 = null;
        changed();
        fire(cb -> cb.onTEBSetBackgroundImage(url));
    }

    public String getBackgroundImage() {
        return page().image;
    }

    /**
     * The H5 URL is only stored here and nothing loads or shows the page, so the board paints just
     * its colour; the SDK displays the page as the background.
     */
    public void setBackgroundH5(String url) {
        record();
        page().h5 = url;
        page().image = null;
        changed();
    }

    /**
     * This stub keeps no strokes, so clear(false) changes nothing but still pushes an undo step;
     * in the SDK it erases the board's drawing and keeps the background.
     */
    public void clear(boolean clearBackground) {
        record();
        if (clearBackground) {
            page().image = null;
            page().h5 = null;
        }
        changed();
    }

    /**
     * Undo and redo here cover only background colour, image and H5 changes, because no drawing is
     * kept; the SDK's history also covers strokes and other elements.
     */
    public void undo() {
        step(page().undo, page().redo);
    }

    public void redo() {
        step(page().redo, page().undo);
    }

    public void reset() {
        files.clear();
        pages.clear();
        TEduBoardFileInfo file = new TEduBoardFileInfo(DEFAULT_ID, DEFAULT_ID);
        file.boards.add(DEFAULT_ID);
        files.put(DEFAULT_ID, file);
        pages.put(DEFAULT_ID, new Page());
        currentFile = DEFAULT_ID;
        goTo(DEFAULT_ID);
    }

    public String addBoard(String url) {
        String id = "board" + (++seq);
        List<String> boards = files.get(currentFile).boards;
        boards.add(boards.indexOf(currentBoard) + 1, id);
        Page p = new Page();
        p.image = TextUtils.isEmpty(url) ? null : url;
        pages.put(id, p);
        List<String> list = getBoardList();
        fire(cb -> cb.onTEBAddBoard(list, id));
        goTo(id);
        return id;
    }

    public void deleteBoard(String boardId) {
        List<String> boards = files.get(currentFile).boards;
        int i = boards.indexOf(boardId);
        if (i < 0 || boards.size() == 1) return;
        boards.remove(i);
        pages.remove(boardId);
        if (boardId.equals(currentBoard)) goTo(boards.get(Math.min(i, boards.size() - 1)));
        List<String> list = getBoardList();
        String current = currentBoard;
        fire(cb -> cb.onTEBDeleteBoard(list, current));
    }

    public void gotoBoard(String boardId) {
        for (TEduBoardFileInfo file : files.values()) {
            if (file.boards.contains(boardId)) {
                currentFile = file.fileId;
                goTo(boardId);
                return;
            }
        }
    }

    public String getCurrentBoard() {
        return currentBoard;
    }

    public List<String> getBoardList() {
        return new ArrayList<>(files.get(currentFile).boards);
    }

    public void prevBoard() {
        List<String> boards = files.get(currentFile).boards;
        int i = boards.indexOf(currentBoard);
        if (i > 0) goTo(boards.get(i - 1));
    }

    public void nextBoard() {
        List<String> boards = files.get(currentFile).boards;
        int i = boards.indexOf(currentBoard);
        if (i < boards.size() - 1) goTo(boards.get(i + 1));
    }

    // Each board is one step here, so a step moves to the neighbouring board.
    public void prevStep() {
        prevBoard();
    }

    public void nextStep() {
        nextBoard();
    }

    public String getCurrentFile() {
        return currentFile;
    }

    public List<TEduBoardFileInfo> getFileInfoList() {
        return new ArrayList<>(files.values());
    }

    // Transcodes at once into a one-page file and adds it to the file list.
    public void applyFileTranscode(String path, TEduBoardTranscodeConfig config) {
        File src = new File(path);
        if (!src.isFile()) {
            fire(cb -> cb.onTEBError(1, "no such file: " + path));
            return;
        }
        TEduBoardTranscodeFileResult result = new TEduBoardTranscodeFileResult();
        result.title = src.getName();
        result.url = src.toURI().toString();
        result.pages = 1;
        result.progress = 100;
        String fileId = "file" + (++seq);
        TEduBoardFileInfo file = new TEduBoardFileInfo(fileId, result.title);
        file.boards.add(fileId + "#1");
        pages.put(fileId + "#1", new Page());
        files.put(fileId, file);
        fire(cb -> cb.onTEBFileTranscodeProgress(path, "", "", result));
        fire(cb -> cb.onTEBAddTranscodeFile(fileId));
    }

    public void switchFile(String fileId) {
        TEduBoardFileInfo file = files.get(fileId);
        if (file == null) return;
        currentFile = fileId;
        fire(cb -> cb.onTEBSwitchFile(fileId));
        goTo(file.boards.get(0));
    }

    public void deleteFile(String fileId) {
        if (DEFAULT_ID.equals(fileId) || !files.containsKey(fileId)) return;
        for (String board : files.remove(fileId).boards) pages.remove(board);
        if (fileId.equals(currentFile)) switchFile(DEFAULT_ID);
        fire(cb -> cb.onTEBDeleteFile(fileId));
    }

    public void snapshot(TEduBoardSnapshotInfo info) {
        String[] wh = ratio.split(":");
        int w = 760, h = w * Integer.parseInt(wh[1]) / Integer.parseInt(wh[0]);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        paint(new Canvas(bitmap), w, h);
        int code = 0;
        String msg = "";
        try (FileOutputStream out = new FileOutputStream(info.path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            code = 1;
            msg = e.toString();
        }
        int c = code;
        String m = msg;
        fire(cb -> cb.onTEBSnapshot(info.path, c, m));
    }

    private Page page() {
        return pages.get(currentBoard);
    }

    private void goTo(String boardId) {
        currentBoard = boardId;
        String file = currentFile;
        fire(cb -> cb.onTEBGotoBoard(boardId, file));
        history();
        changed();
    }

    private void record() {
        page().undo.add(page().copy());
        page().redo.clear();
        history();
    }

    private void step(List<Page> from, List<Page> to) {
        if (from.isEmpty()) return;
        to.add(page().copy());
        page().restore(from.remove(from.size() - 1));
        history();
        changed();
    }

    private void history() {
        boolean undo = !page().undo.isEmpty(), redo = !page().redo.isEmpty();
        fire(cb -> cb.onTEBUndoStatusChanged(undo));
        fire(cb -> cb.onTEBRedoStatusChanged(redo));
    }

    private void changed() {
        if (view != null) view.invalidate();
    }

    private void paint(Canvas canvas, int w, int h) {
        canvas.drawColor(getBackgroundColor().toInt());
        String path = page().image;
        if (!TextUtils.equals(path, paintedPath)) {
            paintedPath = path;
            paintedImage = path == null ? null : BitmapFactory.decodeFile(path);
        }
        if (paintedImage != null) canvas.drawBitmap(paintedImage, null, new Rect(0, 0, w, h), null);
    }

    private void fire(Consumer<TEduBoardCallback> event) {
        List<TEduBoardCallback> targets = new ArrayList<>(callbacks);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (TEduBoardCallback cb : targets) event.accept(cb);
        });
    }
}
