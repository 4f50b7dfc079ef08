// Stand-in for the platform's basedata service helper: the filter of the basedata rows an org may use
// (here: the rows that org created).
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public final class BaseDataServiceHelper {
    public static QFilter getBaseDataFilter(String entity, Long orgId) {
        return new QFilter("createorg.id", "=", orgId);
    }
}
