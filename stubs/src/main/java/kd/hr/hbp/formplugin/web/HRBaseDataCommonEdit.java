// Stand-in for the HR base module's common basedata edit plugin base.
package kd.hr.hbp.formplugin.web;

public abstract class HRBaseDataCommonEdit extends HRDynamicFormBasePlugin {
}
