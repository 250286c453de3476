/*
 * Builds car brand entries for a letter-indexed picker from the asset car/carname.json.
 * getBrandCar reads the whole file as UTF-8 and parses it with Gson into BrandCar groups. It then
 * flattens each group's list into one Contact per brand, with the group's letter as the index.
 * getEnglishContacts and getNewCarContacts both return a new list with the same contents, reading
 * the asset again on every call. Read or parse errors are printed, and whatever entries were
 * collected up to that point are returned.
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

//通讯录列表bean
public class Contact {
    private int id;//汽车品牌id

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    private String imgurl;//汽车品牌url

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /*
        索引和名称
     */
    private String index;
    private String name;

    /**
     * The index is the group letter, shared by every brand in that group.
     */
    public Contact(String index, String name,String imgurl,int id) {
        this.index = index;
        this.name = name;
        this.imgurl = imgurl;
        this.id = id;
    }

    public String getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public static List<Contact> getEnglishContacts(Context context) {
        List<Contact> contacts = new ArrayList<>();
        contacts.addAll(getBrandCar(context));
        return contacts;
    }

    public static List<Contact> getNewCarContacts(Context context) {
        List<Contact> contacts = new ArrayList<>();
        contacts.addAll(getBrandCar(context));
        return contacts;
    }

    /**
     * 从assets中读取json文件
     */
    private static List<Contact> getBrandCar(Context context) {
        List<Contact> list = new ArrayList<>();
        try {
            InputStream inputStream = context.getResources().getAssets().open("car/carname.json");
            InputStreamReader isr = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            String line;
            StringBuilder stringBuilder = new StringBuilder();

            // readLine drops line breaks, so lines are joined directly. JSON treats line breaks as
            // whitespace, so parsing is unaffected.
            while ((line = br.readLine()) != null) {
                stringBuilder.append(line);
            }
            br.close();
            isr.close();
            Gson gson = new Gson();

            List<BrandCar> brandCars = gson.fromJson(stringBuilder.toString(), new TypeToken<List<BrandCar>>(){}.getType());
            for(BrandCar brandCar : brandCars){
                for(BrandCar.ListBean listBean : brandCar.getList()){
                    // For example, a group with letter "A" and three brands adds three Contacts,
                    // all indexed "A", in file order.
                    list.add(new Contact(brandCar.getLetter(),listBean.getName(),listBean.getImgurl(),listBean.getId()));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return list;
    }
}
