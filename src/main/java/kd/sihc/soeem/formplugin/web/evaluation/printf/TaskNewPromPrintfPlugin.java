/*
 * Reshapes a print data set for one evaluation content and one evaluated person, then rebuilds a
 * grid's columns from that content's options. afterLoadData must run first, because it fills
 * addCols and totalOptNameString. It reads contentId and objPerId from the app cache for the
 * current session and cuts the content and person entries down to those ids. It pads the person
 * list to nine rows. beforeOutputWidget then uses the two fields to replace DataGrid1's columns
 * and to fill the sentence printed in DataGrid2.
 */
package kd.sihc.soeem.formplugin.web.evaluation.printf;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.plugin.AbstractPrintPlugin;
import kd.bos.print.core.plugin.event.AfterLoadDataEvent;
import kd.bos.print.core.plugin.event.BeforeOutputGridEvent;
import kd.bos.print.core.plugin.event.BeforeOutputWidgetEvent;
import kd.bos.print.core.plugin.event.bo.PWGridCellBo;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 新提拔任用同志登记打印插件
 */
public class TaskNewPromPrintfPlugin extends AbstractPrintPlugin {

    /**
     * 新增的列
     */
    private List<String> addCols = new ArrayList<>(10);

    /**
     * isNeedResOpt 为 true 的选项名称
     */
    private String totalOptNameString = "";

    /**
     * 从第i列开始删除
     */
    private static final int deleteColIndex = 0;

    /**
     * 删除的列宽度
     */
    private static final int deletedColWidth = 300;

    @Override
    public void afterLoadData(AfterLoadDataEvent evt) {

        // Both ids are looked up under the current global session id plus a fixed suffix, so only
        // values stored for this session are used.
        IAppCache iAppCache = AppCache.get("bos_manageprinttpl");
        Long contentId = iAppCache.get(RequestContext.get().getGlobalSessionId() + "contentId", Long.class);
        Long objPerId = iAppCache.get(RequestContext.get().getGlobalSessionId() + "objPerId", Long.class);

        // 收集新增的选项列，并记录 isNeedResOpt 为 true 的选项名称
        List<DataRowSet> subRows = evt.getDataRowSets().stream()
                .flatMap(rowSet -> rowSet.getCollectionField("contententryentity").getValue().stream())
                .filter(contentRow -> Objects.equals(contentRow.getField("id").getValue(), contentId))
                .flatMap(contentRow -> contentRow.getCollectionField("optsubentry").getValue().stream())
                .collect(Collectors.toList());

        // Every option of the printed content entry becomes a column name, in traversal order, with
        // duplicates kept. When several options have isNeedResOpt "true", the last one overwrites
        // the earlier ones.
        subRows.forEach(subRow -> {
            String optName = subRow.getField("optname").getValue().toString();
            this.addCols.add(optName);

            String isNeedResOpt = subRow.getField("isNeedResOpt").getValue().toString();
            if (HRStringUtils.equals("true", isNeedResOpt)) {
                this.totalOptNameString = optName;
            }
        });

        // 获取所打印内容分录的选项分录
        List<DataRowSet> optEntryEntity = evt.getDataRowSets().get(0).getCollectionField("contententryentity").getValue().stream()
                .filter(contentRow -> Objects.equals(contentRow.getField("id").getValue(), contentId)).findFirst()
                .map(contentRow -> contentRow.getCollectionField("optsubentry").getValue()).orElse(new ArrayList<>());

        // 只保留选项分录的第一行
        for (int i = 0; i < optEntryEntity.size(); i++) {
            // Each pass keeps the first row and removes the others through the iterator, which
            // avoids a ConcurrentModificationException. For example, 4 rows become 1 row, and
            // later passes find a single row and change nothing.
            Iterator<DataRowSet> iterator = optEntryEntity.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                iterator.next();
                if (index > 0) {
                    iterator.remove();
                }
                index++;
            }
        }

        // 获取总表里面contententryentity分录
        List<DataRowSet> contentEntryEntity =
                evt.getDataRowSets().get(0).getCollectionField("contententryentity").getValue();
        List<DataRowSet> removeConDataRowSet = new ArrayList<>(10);
        for (DataRowSet dataRowSet : contentEntryEntity) {
            Long id = (Long)dataRowSet.getField("id").getValue();
            // Rows are collected during the loop and removed afterwards, because removing inside
            // the for-each loop would throw a ConcurrentModificationException.
            if (!id.equals(contentId)) {
                // 判断当前行id是否是截取的内容行id，如果不是，删除。
                removeConDataRowSet.add(dataRowSet);
            }
        }
        // 删除集合中的多余行
        contentEntryEntity.removeAll(removeConDataRowSet);

        // If no entry matched contentId, the list is now empty and get(0) would throw, so person
        // filtering and padding are skipped.
        if (evt.getDataRowSets().get(0).getCollectionField("contententryentity").size() != 0) {
            // 获取内容分录中被测评人分录
            List<DataRowSet> perEntryEntity =
                evt.getDataRowSets().get(0).getCollectionField("contententryentity").getValue().get(0)
                    .getCollectionField("objinfopersubentry").getValue();
            // 要删除的行集合
            List<DataRowSet> removeDataRowSet = new ArrayList<>(10);
            for (DataRowSet dataRowSet : perEntryEntity) {
                // When objPerId is null or 0, no row is marked and every person is kept.
                if (Objects.nonNull(objPerId) && objPerId != 0) {
                    if (!dataRowSet.getField("id").getValue().equals(objPerId)) {
                        // 判断当前行id是否是截取的objPerId行id，如果不是，删除。
                        removeDataRowSet.add(dataRowSet);
                    }
                }
            }
            // 删除集合中的多余行
            perEntryEntity.removeAll(removeDataRowSet);

            // Example: 3 persons left means 6 blank rows are added, for 9 in total. With 9 or more
            // rows, 9 - size is at most 0, so nothing is added and nothing is trimmed.
            int size = perEntryEntity.size();
            // 不足9行的以空行补齐
            for (int i = 0; i < 9 - size; i++) {
                DataRowSet dataRow = new DataRowSet();
                dataRow.put("pername", null);
                dataRow.put("birthday", null);
                dataRow.put("perposition", null);
                dataRow.put("perjob", null);
                dataRow.put("age", null);
                perEntryEntity.add(dataRow);
            }
        }
    }

    @Override
    public void beforeOutputWidget(BeforeOutputWidgetEvent evt) {

        if (evt instanceof BeforeOutputGridEvent) {
            BeforeOutputGridEvent gridEvent = (BeforeOutputGridEvent)evt;
            if (evt.getWidgetKey().equals("DataGrid1") && this.addCols.size() != 0) {
                // 根据新增的列数量，计算单元格平均宽度
                int avgWidth = (gridEvent.getRightSpace() + deletedColWidth * 2) / this.addCols.size();

                // 删除列
                gridEvent.delColumn(deleteColIndex);

                // 插入列并赋值
                int index = 0;
                for (String addCol : this.addCols) {
                    // Option columns go in at positions 0 to n-1, in addCols order, with the
                    // option name written into each column's first cell.
                    List<PWGridCellBo> cellBos = gridEvent.insertColumn(index++, avgWidth);
                    cellBos.get(0).setCellValue(addCol);
                }

                // 赋值完成后，删除最后一个空列
                gridEvent.delColumn(this.addCols.size());
            }

        } else if (evt.getWidgetKey().equals("DataGrid2")) {

            // The %s slot gets totalOptNameString, which stays empty when no option was flagged.
            evt.setOutputValue(new TextField(ResManager.loadKDString("您对新提拔任用的同志表示%s的主要原因是：", "NewPromPrintfPlugin_0",
                    "sihc-soeem-formplugin", totalOptNameString)));
        }

    }

}
