// Stand-in for the platform's vector (clickable label) control: a key whose clicks reach its listeners.
package kd.bos.form.control;

public class Vector extends Control {
}
