// Stand-in for the evaluation module's evaluator checks: phones and mails of outsider rows (anonymous
// adjustment keys evalorouttelanon / evaloroutemailanon), one message per problem.
package kd.hrmp.bes.business.domain.checkservice;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public final class EvaluatorValHelper {
    public static void validTeleAndEmail(DynamicObjectCollection rows, List<String> messages) {
        Set<String> phones = new HashSet<>();
        Set<String> mails = new HashSet<>();
        int line = 1;
        for (DynamicObject row : rows) {
            String phone = row.getString("evalorouttelanon");
            String mail = row.getString("evaloroutemailanon");
            if (phone != null && !phone.isEmpty()) {
                if (!phone.matches("1\\d{10}")) {
                    messages.add(String.format("第%d行：手机号码“%s”格式不正确。", line, phone));
                } else if (!phones.add(phone)) {
                    messages.add(String.format("第%d行：手机号码“%s”重复。", line, phone));
                }
            }
            if (mail != null && !mail.isEmpty()) {
                if (!mail.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
                    messages.add(String.format("第%d行：邮箱“%s”格式不正确。", line, mail));
                } else if (!mails.add(mail)) {
                    messages.add(String.format("第%d行：邮箱“%s”重复。", line, mail));
                }
            }
            line++;
        }
    }
}
