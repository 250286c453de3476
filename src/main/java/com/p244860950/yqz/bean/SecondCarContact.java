/*
 * Builds letter-indexed car brand entries for a picker from the asset car/car.json. getBrandCar
 * reads the whole file as UTF-8 and parses it with Gson into a flat list of SecondBrandCar. It
 * maps each one to a single SecondCarContact carrying its letter, name and id. getEnglishContacts
 * and getNewCarContacts return the same contents as a new list, reading the asset again on each
 * call. IO and JSON syntax errors are printed, and the entries gathered so far are returned.
 */
package com.p244860950.yqz.bean;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SecondCarContact {
    private int id;//汽车品牌id
    /*
        索引和名称
     */
    private String index;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public SecondCarContact(String index, String name,int id) {
        this.index = index;
        this.name = name;
        this.id = id;
    }

    public String getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public static List<SecondCarContact> getEnglishContacts(Context context) {
        List<SecondCarContact> contacts = new ArrayList<>();
        contacts.addAll(getBrandCar(context));
        return contacts;
    }

    public static List<SecondCarContact> getNewCarContacts(Context context) {
        List<SecondCarContact> contacts = new ArrayList<>();
        contacts.addAll(getBrandCar(context));
        return contacts;
    }

    /**
     * 从assets中读取json文件
     */
    private static List<SecondCarContact> getBrandCar(Context context) {
        List<SecondCarContact> list = new ArrayList<>();
        try {
            InputStream inputStream = context.getResources().getAssets().open("car/car.json");
            InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");

            BufferedReader br = new BufferedReader(isr);
            String line;
            StringBuilder stringBuilder = new StringBuilder();

            // Lines are joined without separators. JSON treats line breaks as whitespace, so the
            // parse result is the same.
            while ((line = br.readLine()) != null) {
                stringBuilder.append(line);
            }
            br.close();
            isr.close();

            Gson gson = new Gson();

            List<SecondBrandCar> secondBrandCars = gson.fromJson(stringBuilder.toString(), new TypeToken<List<SecondBrandCar>>(){}.getType());
            for(SecondBrandCar secondBrandCar : secondBrandCars){
                // Each parsed brand maps to exactly one entry, in file order. The id passes
                // through Integer.valueOf before it is stored as an int.
                list.add(new SecondCarContact(secondBrandCar.getLetter(),secondBrandCar.getName(),Integer.valueOf(secondBrandCar.getId())));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return list;
    }
}
