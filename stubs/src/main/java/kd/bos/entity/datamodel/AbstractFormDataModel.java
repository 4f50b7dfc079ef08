// Stand-in for the platform's form data model base (host.Model is the one implementation).
package kd.bos.entity.datamodel;

public abstract class AbstractFormDataModel implements IDataModel {
}
