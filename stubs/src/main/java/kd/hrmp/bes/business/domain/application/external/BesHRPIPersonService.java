// Stand-in for the evaluation module's person service: whether a phone number belongs to an internal person
// (a contact row of hrpi_percontact with that phone).
package kd.hrmp.bes.business.domain.application.external;

import kd.bos.orm.query.QFilter;

public final class BesHRPIPersonService {
    public static boolean checkPersonInfo(String phone) {
        return host.Store.get().query("hrpi_percontact", new QFilter("phone", "=", phone)).length > 0;
    }
}
