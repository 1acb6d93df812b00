/*
 * Describes a setting whose value is a list of LineInfo, with a one-element list of the given line
 * as its default. It supplies a LineListControl for editing, and fromJson converts each element of
 * a JSON iterable through LineInfo.fromJson, passing the first default line to every conversion.
 */
package com.melsanex.platform.ui.draw.settings;

import controls.LineListControl;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.sdk.common.LineInfo;
import com.melsanex.platform.sdk.common.SettingsBase;
import com.melsanex.platform.sdk.common.desc.SettingDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javafx.scene.Node;

public class LineInfoListDescriptor extends SettingDescriptor {
    public LineInfoListDescriptor(String path, String name, LineInfo defaultLine) {
        super(path, name, CommonUtil.toList(new LineInfo[]{defaultLine}));
    }

    @Override
    public Node createControl(SettingsBase obj, boolean canEdit) { return new LineListControl(this, obj, canEdit); }

    @Override
    public Object fromJson(Object json) {
        // defLine is null when the default list is empty. Otherwise it is the first default
        // element.
        final LineInfo defLine = CommonUtil.isEmpty((Collection)getDefaultValue()) ? null : (LineInfo)((List)getDefaultValue()).getFirst();
        // The incoming value must be Iterable, otherwise the cast throws ClassCastException.
        final Iterable inList = (Iterable)json;
        final List<LineInfo> lines = new ArrayList<>();
        for (Object o : inList) {
            lines.add(LineInfo.fromJson(o, defLine));
        }
        return lines;
    }
}
