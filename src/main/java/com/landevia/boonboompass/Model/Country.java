/*
 * Plain data holder for a country's name, code and int image value, all set through the
 * constructor.
 */
package com.landevia.boonboompass.Model;

public class Country {
	public String Country_Name = "";
	public String Country_Code = "";
	public int Country_Image;

	public Country(String Country_Name, int Country_Image, String Country_Code) {
		this.Country_Name = Country_Name;
		this.Country_Image = Country_Image;
		this.Country_Code = Country_Code;
	}

}
