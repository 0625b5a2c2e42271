/*
 * Splits a list of TucaoEntity items into pages of 16 and hands them to a TucaoRenderer.
 * loadSampleData turns one row of built-in strings into entities and stores them in a small cache
 * of ImageTucaoHelper objects, keyed by their count. The first helper stored after construction or
 * reset becomes the current one and fixes pageCount. The renderer's reload callback, nextPage and
 * previousPage all read and move the shared pageIndex over that helper's list, so reset must come
 * before a load that should switch lists.
 */
package com.melsavio.phone.read.core.danmu;

import android.content.Context;

import com.melsavio.configs.DataTypeUtils;
import com.melsavio.loader.entitys.TucaoEntity;

import java.util.ArrayList;
import java.util.List;

public class TucaoDataLoader {
    private static final int MAX_ITEMS = 200;
    private static final int PAGE_SIZE = 16;
    private Context context;
    private TucaoRenderer renderer;
    private int sourceId;
    private int pageCount = 0;
    private int pageIndex = 0;
    private int offsetX;
    private int offsetY;
    private List<ImageTucaoHelper> helperCache = new ArrayList<ImageTucaoHelper>();
    private ImageTucaoHelper currentHelper;
    /**
     * Three rows of 21, 40 and 19 strings; loadSampleData indexes rows directly, so only 0 to 2
     * are valid.
     */
    private String [][] sampleTucaoData = new String[][] {
            {"吉林","云南","福建","山西","新疆","陕西","湖南","吉林","云南","福建",
                    "山西","新疆","陕西","湖南","吉林","云南","福建","山西","新疆","陕西","湖南"},
            {"11111","22222","33333","44444","55555","66666","77777","88888","99999","000000","11111","22222","33333",
                    "44444","55555","66666","77777","88888","99999","000000","云南","福建","山西","新疆","陕西","湖南",
                    "吉林","云南","福建","山西","新疆","陕西","湖南","吉林","云南","福建","山西","新疆","陕西","湖南"},
            {"aaaaa","bbbb","cccc","dddd","eeee","ffff","ggggg","hhhhh","iiiiii","jjjjj","kkkkk","lllll","MMMMM"
                  ,"NNNNN","OOOOO","PPPPPP","QQQQQ","RRRRRR","SSSSS"}
    };

    public TucaoDataLoader(Context context, TucaoRenderer renderer) {
        this.context = context;
        this.renderer = renderer;
        // Each reload sends the page at pageIndex as new play data and then advances pageIndex, so
        // repeated reloads walk forward through the list; the repeat flag is not read.
        this.renderer.setOnReloadListerner(new TucaoRenderer.OnReloadListerner() {
            @Override
            public void onReload(boolean repeat) {
                // do load more action.
                if(currentHelper != null){
                    //执行加载
                    if(!DataTypeUtils.isEmpty(currentHelper.getTucaoList())){
                        List<TucaoEntity> data = new ArrayList<>();

                        int dataSize = currentHelper.getTucaoList().size();

                        // Example: with 40 items and pageIndex 2, startFrom is 32, and because 48
                        // exceeds 40 the slice is 32 to 40, eight items. A start past the size
                        // sends nothing and leaves pageIndex as it is; a start equal to the size
                        // sends an empty page.
                        int startFrom = pageIndex * PAGE_SIZE;
                        if (startFrom > dataSize) {

                        } else {
                            if (startFrom + PAGE_SIZE > dataSize) {
                                data.addAll(currentHelper.getTucaoList().subList(startFrom, dataSize));
                            } else {
                                data.addAll(currentHelper.getTucaoList().subList(startFrom, startFrom + PAGE_SIZE));
                            }
                            pageIndex++;
                            renderer.setPlayData(data);
                        }

                    }
                }


            }
        });
    }

    /**
     * Ids count up from 0 in array order, so they are unique only within one built list.
     */
    private List<TucaoEntity> buildEntities(String[] data){
        List<TucaoEntity> entities = new ArrayList<>();
        int id = 0;
        for (String message : data) {
            TucaoEntity entity = new TucaoEntity();
            entity.setId(id);
            entity.setContent(message);
            entities.add(entity);
            id ++;
        }
        return entities;
    }

    private ImageTucaoHelper findHelper(int index){
        if(!DataTypeUtils.isEmpty(helperCache)){
            for(ImageTucaoHelper finder : helperCache){
                if(finder.getCount() == index){
                    return finder;
                }
            }
        }

        return null;
    }

    /**
     * The oldest entry is dropped before adding whenever more than three are held, so the cache
     * holds at most four helpers. An existing helper with the same count has its list replaced
     * instead.
     */
    private void storeHelperData(int index,List<TucaoEntity> data){
        if(helperCache.size() > 3){
            helperCache.remove(0);
        }

        ImageTucaoHelper finder = findHelper(index);
        if(finder != null){
            finder.setTucaoList(data);
        }else{
            ImageTucaoHelper helper = new ImageTucaoHelper();
            helper.setCount(index);
            helper.setTucaoList(data);

            helperCache.add(helper);
        }

        // Only the first store after construction or reset sets currentHelper; later stores fill
        // the cache without changing what is paged.
        if(currentHelper == null){
            currentHelper = findHelper(index);
            //计算page
            int size = currentHelper.getTucaoList().size();
            // Ceiling division: 40 items give 2 full pages plus a remainder, so 3; 32 give exactly
            // 2; an empty list gives 0.
            if(size % PAGE_SIZE == 0){
                pageCount = size / PAGE_SIZE;
            }else {
                pageCount = size / PAGE_SIZE + 1;
            }
        }
    }

    public void loadSampleData(int index){
        storeHelperData(index, buildEntities(sampleTucaoData[index]));
    }


    /**
     * helperCache is kept, so loading an index that is still cached reuses and refills that
     * helper.
     */
    public void reset(int sourceId) {
        this.sourceId = sourceId;
        pageCount = 0;
        pageIndex = 0;
        currentHelper = null;

        renderer.clearData();
    }

    /**
     * Returns null with no current helper, an empty list, or a start past the end; a start exactly
     * at the end gives an empty list.
     */
    private List<TucaoEntity> getPageData(int pageIndex){
        List<TucaoEntity> data = null;

        if (currentHelper != null) {

            if(!DataTypeUtils.isEmpty(currentHelper.getTucaoList())){
                int dataSize = currentHelper.getTucaoList().size();
                data = new ArrayList<>();
                int startFrom = pageIndex * PAGE_SIZE;
                if (startFrom > dataSize) {
                    data = null;
                } else {
                    if (startFrom + PAGE_SIZE > dataSize) {
                        data.addAll( currentHelper.getTucaoList().subList(startFrom, dataSize));
                    } else {
                        data.addAll(currentHelper.getTucaoList().subList(startFrom, startFrom + PAGE_SIZE));
                    }
                }
            }
        }

        return data;
    }

    /**
     * Below page 0 the index is clamped back and nothing is rendered.
     */
    public void previousPage() {
        pageIndex--;
        if(pageIndex < 0){
            pageIndex = 0;
            return ;
        }else{
            List<TucaoEntity> data = getPageData(pageIndex);
            renderer.setPageDataChanged(data);
        }
    }

    public void nextPage(){
        pageIndex++;
        // Past the last page the index is clamped to pageCount - 1, or 0 when pageCount is 0, and
        // nothing is rendered.
        if(pageIndex > pageCount - 1){
            pageIndex = Math.max(pageCount - 1, 0);
            return;
        }else {
            List<TucaoEntity> data = getPageData(pageIndex);
            renderer.setPageDataChanged(data);
        }
    }

}
