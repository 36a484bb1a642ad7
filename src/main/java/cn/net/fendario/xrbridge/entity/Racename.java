/*
 * Pairs a name string with an integer type code; both are set and read unchecked and start as null
 * and 0.
 */
package cn.net.fendario.xrbridge.entity;

public class Racename {
  private String racename;
  private int racetype;
  
  
public int getRacetype() {
	return racetype;
}
public void setRacetype(int racetype) {
	this.racetype = racetype;
}
public String getRacename() {
	return racename;
}
public void setRacename(String racename) {
	this.racename = racename;
}
  
  
}
