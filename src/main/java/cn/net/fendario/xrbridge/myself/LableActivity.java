/*
 * Declares an empty class with no members or behaviour.
 */
package cn.net.fendario.xrbridge.myself;

public class LableActivity {

}
