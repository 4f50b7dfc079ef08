// Stand-in for the evaluation module's object-setting helper: the current user's data rule on an org field,
// taken from the orgs the session permits (no rule when all orgs, or none, are given).
package kd.hrmp.bes.business.domain.evalsubtask;

import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;

public final class EvalTaskSetObHelper {
    public static QFilter matchDataRule(String fieldKey, IFormView view) {
        host.Host session = host.Host.get();
        if (session.isAllOrgs() || session.getPermOrgs().isEmpty()) {
            return null;
        }
        return new QFilter(fieldKey, "in", session.getPermOrgs());
    }
}
