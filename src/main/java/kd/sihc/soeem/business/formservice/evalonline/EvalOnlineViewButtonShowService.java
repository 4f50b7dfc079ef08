/*
 * Enables the previous, next and next-content buttons of the online evaluation page and reads the
 * current card's object and status; called by EvalOnlineCommonViewEdit and PaperPageHelper.
 */
package kd.sihc.soeem.business.formservice.evalonline;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Both public methods find the current content from the "concombo" value and the current card from
 * the selected row of the card grid that the response mode picks.
 */
public class EvalOnlineViewButtonShowService {

    /**
     * 当前卡片的评价对象id与评价状态；无卡片时为 0 与空串
     */
    public Pair<Long, String> getCurrentCardObjIdAndStatus(IFormView view) {
        DynamicObject content = getCurrentContent(view);
        if (content != null) {
            DynamicObjectCollection objects = content.getDynamicObjectCollection("objsubentryentity");
            int index = getSelectedIndex(view, getCardKey(view, content));
            // If the selected index is past the object rows, the same 0 and empty result as "no
            // content" is returned.
            if (index < objects.size()) {
                return Pair.of(objects.get(index).getLong("evalobjid"), objects.get(index).getString("evalstatus"));
            }
        }
        return Pair.of(0L, "");
    }

    /**
     * 当前序号；第一张卡片不可上一个，最后一张不可下一个，最后一张且有多个评价内容时显示下一评价内容
     */
    public void setButtonChange(IFormView view) {
        DynamicObject content = getCurrentContent(view);
        if (content == null) {
            return;
        }
        String card = getCardKey(view, content);
        int index = getSelectedIndex(view, card);
        int total = view.getModel().getEntryRowCount(card);
        // The page shows a 1-based number, while the grid index is 0-based.
        view.getModel().setValue("curnum", index + 1);
        view.setEnable(index > 0, "prebutton");
        view.setEnable(index < total - 1, "nextbutton");
        // For 5 cards with the last one selected (index 4), previous stays enabled, next is
        // disabled, and next-content shows only if more than one content row exists; with a single
        // card both previous and next are disabled.
        view.setVisible(index >= total - 1 && view.getModel().getEntryRowCount("contententryentity") > 1, "nextconbutton");
    }

    private DynamicObject getCurrentContent(IFormView view) {
        return PaperPageHelper.getContentRow(view, String.valueOf(view.getModel().getValue("concombo")));
    }

    private String getCardKey(IFormView view, DynamicObject content) {
        DynamicObject task = view.getModel().getDataEntity().getDynamicObject("evaltask");
        // Response mode "2" pages through indicator cards; otherwise object type "20" uses org
        // cards and any other type uses person cards.
        if (task != null && "2".equals(task.getString("responsemode"))) {
            return "indinfoentity";
        }
        return "20".equals(content.getString("evaledobjtype")) ? "orginfoentity" : "perinfoentity";
    }

    private int getSelectedIndex(IFormView view, String card) {
        int[] rows = ((EntryGrid) view.getControl(card)).getSelectRows();
        // No selection is treated as the first row.
        return rows.length == 0 ? 0 : rows[0];
    }
}
