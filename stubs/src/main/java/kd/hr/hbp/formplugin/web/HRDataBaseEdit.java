// Stand-in for the HR base module's basedata / bill edit plugin base.
package kd.hr.hbp.formplugin.web;

public abstract class HRDataBaseEdit extends HRBaseDataCommonEdit {
}
