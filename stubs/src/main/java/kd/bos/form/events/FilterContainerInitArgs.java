// Stand-in for the platform's filter-container-init event of a list.
package kd.bos.form.events;

public class FilterContainerInitArgs {
}
