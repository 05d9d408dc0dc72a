/*
 * Single shared access point that turns JSON replies from DatabaseConnect into model objects and
 * booleans. Each method makes one DatabaseConnect call, checks the integer "success" field, and on
 * 1 maps the payload with Gson or returns true. A null reply, any other success value, or any
 * exception, including a missing success key, gives null or false; getBuyList alone adds a third
 * outcome for an empty list.
 */
package com.dorvovan.myrecipes.database;

import android.util.Log;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.dorvovan.myrecipes.models.object.BuyList;
import com.dorvovan.myrecipes.models.object.Recipe;

import org.json.JSONException;
import org.json.JSONObject;

public class MsqlDatabase {
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance,
     * and it owns the single DatabaseConnect.
     */
    private static MsqlDatabase ourInstance = new MsqlDatabase();
    private static String TAG = "MysqlDatabase";

    private DatabaseConnect mDatabase;

    public static MsqlDatabase getInstance() {
        return ourInstance;
    }

    private MsqlDatabase() {
        mDatabase = new DatabaseConnect();
    }
    public Recipe getRecipe(String recipeid) {
        JSONObject json;
        try {

            json = mDatabase.getRecipe(recipeid);
            if(json!= null){
                if(json.getInt("success") == 1){
                    // The recipe payload sits under the "recipe" key and is mapped straight to
                    // Recipe.
                    return new Gson().fromJson(json.getJSONObject("recipe").toString(),Recipe.class);
                }else{
                    return null;
                }
            }else{
                return null;
            }
        } catch (Exception e) {
            Log.d("Exception", "" + e.getMessage());
            return null;
        }
    }
    public BuyList[] getBuyList(String userid) {

        JSONObject json;
        try {

            json = mDatabase.getBuyList(userid);
            if(json != null){
                // Success 1 maps the "list" array to BuyList[].
                if(json.getInt("success") == 1){
                    return new Gson().fromJson(json.getJSONArray("list").toString(),BuyList[].class);
                }else if(json.getInt("success") == 2){
                    return new BuyList[0];
                }else{
                    return null;
                }
            }else {
                return null;
            }
        } catch (JSONException e) {
            // Both catch blocks only log; execution then falls through to the final null.
            Logger.e(e,e.getMessage());
        } catch (Exception e) {
            Logger.e(e,e.getMessage());
        }
        return null;
    }
    public BuyList newBuyList(String listname,String userid){
        JSONObject json;
        try {
            json = mDatabase.newBuyList(listname,userid);
            if(json!= null){
                if(json.getInt("success") == 1){
                    // The created list comes back under the "list" key as a single object.
                    return new Gson().fromJson(json.getJSONObject("list").toString(),BuyList.class);
                }else{
                    return null;
                }
            }else {
                return null;
            }
        } catch (Exception e) {
            Logger.e(e,e.getMessage());
        }
        return null;
    }
    /**
     * Returns true only when the reply's success is 1.
     */
    public boolean syncList(int listid, String timestamp){
        JSONObject json;
        try {
            json = mDatabase.syncList(listid,timestamp);
            if(json!= null){
                if(json.getInt("success") == 1){
                    return true;
                }else{
                    return false;
                }
            }else {
                return false;
            }
        } catch (Exception e) {
            Logger.e(e,e.getMessage());
        }
        return false;
    }


    public boolean deleteBuyList(int listid,String userid, String hashcode){
        JSONObject json;
        try {
            // The list id is sent as its decimal string.
            json = mDatabase.deleteBuyList(Integer.toString(listid),userid,hashcode);
            if(json!= null){
                if(json.getInt("success") == 1){
                    return true;
                }else{
                    return false;
                }
            }else {
                return false;
            }
        } catch (Exception e) {
            Logger.e(e,e.getMessage());
        }
        return false;
    }
    /**
     * Like deleteBuyList but for several list ids in one request; all of them share one true or
     * false result.
     */
    public boolean deleteMultipleBuyList(String[] listid,String userid, String hashcode){
        JSONObject json;
        try {
            json = mDatabase.deleteMutilpleBuyList(listid,userid,hashcode);
            if(json!= null){
                if(json.getInt("success") == 1){
                    return true;
                }else{
                    return false;
                }
            }else {
                return false;
            }
        } catch (Exception e) {
            Logger.e(e,e.getMessage());
        }
        return false;
    }


    public boolean updateBuyList(String userid,BuyList buylist){
        JSONObject json;
        try {
            json = mDatabase.updatelist(userid,buylist);
            if(json!= null){
                // The raw reply is logged before the success check, so failed updates appear in
                // the log too.
                Log.d("Database",json.toString());
                if(json.getInt("success") == 1){
                    return true;
                }else{
                    return false;
                }
            }else {
                return false;
            }
        } catch (Exception e) {
            Logger.e(e,e.getMessage());
        }
        return false;
    }
    public boolean insertRemovedBuyList(String userid,BuyList buylist){
        JSONObject json;
        try {
            // Same flow as updateBuyList, through DatabaseConnect's insertRemovedBuyList call.
            json = mDatabase.insertRemovedBuyList(userid,buylist);
            if(json!= null){
                Log.d("Database",json.toString());
                if(json.getInt("success") == 1){
                    return true;
                }else{
                    return false;
                }
            }else {
                return false;
            }
        } catch (Exception e) {
            Logger.e(e,e.getMessage());
        }
        return false;
    }

}
