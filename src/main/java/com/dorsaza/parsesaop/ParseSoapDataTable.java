/*
 * Converts a .NET data-table SOAP result into a list of entity objects by reflection. parse finds
 * the row container, stepping through diffgram and DocumentElement when present. It then hands
 * each child that is itself a SoapObject to parseRow. parseRow builds the entity with its
 * no-argument constructor and copies same-named properties into its public String fields.
 */
package com.dorsaza.parsesaop;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

/**
 * 解析.NET返回的数据表：每一行转换为一个指定类型的对象，行中与对象公有String字段同名的节点赋给该字段
 */
public class ParseSoapDataTable {

	/**
	 * @param object 数据表节点：含diffgram/DocumentElement的结果，或直接是各行的父节点（如DocumentElement）
	 * @return 对象列表，object为null时为空列表
	 */
	public static <T> List<T> parse(SoapObject object, Class<T> entity) {
		List<T> list = new ArrayList<T>();
		if (object == null) {
			return list;
		}
		SoapObject table = object;
		if (table.hasProperty("diffgram")) {
			SoapObject diffgram = (SoapObject) table.getProperty("diffgram");
			// A diffgram without DocumentElement yields an empty list.
			if (!diffgram.hasProperty("DocumentElement")) {
				return list;
			}
			table = (SoapObject) diffgram.getProperty("DocumentElement");
		}
		for (int i = 0; i < table.getPropertyCount(); i++) {
			Object row = table.getProperty(i);
			// Children that are not SoapObjects are skipped, so only row nodes produce entities.
			if (row instanceof SoapObject) {
				list.add(parseRow((SoapObject) row, entity));
			}
		}
		return list;
	}

	private static <T> T parseRow(SoapObject row, Class<T> entity) {
		try {
			T item = entity.newInstance();
			for (Field field : entity.getFields()) {
				// Only public String fields whose name matches a property are set; all other
				// fields keep their defaults.
				if (field.getType() == String.class && row.hasProperty(field.getName())) {
					field.set(item, ParseStringUnits.getStringFromObject(row.getProperty(field.getName())));
				}
			}
			return item;
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
