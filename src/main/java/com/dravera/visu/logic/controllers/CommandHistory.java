package com.dravera.visu.logic.controllers;

import com.dravera.visu.logic.commands.Command;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Maintains undo/redo stacks for a single editing session.
 *
 * <p>Both stacks are created with an initial capacity of
 * {@link #MAX_HISTORY} entries.</p>
 *
 */
public final class CommandHistory {

    private static final int MAX_HISTORY = 1000;

    private final Deque<Command> undoStack =
            new ArrayDeque<>(MAX_HISTORY);

    private final Deque<Command> redoStack =
            new ArrayDeque<>(MAX_HISTORY);

    protected CommandHistory() {
    }

    /**
     * Executes a command and records it when validation passes.
     *
     */
    protected void record(Command command) {
        // Invalid commands are neither executed nor recorded, and the redo stack is left as it is.
        if (command.isValid()) {
            command.execute();
            // A new action makes earlier redo entries meaningless, so they are dropped; this
            // happens even for non-synchronous commands that are not pushed.
            redoStack.clear();
            if (command.isSynchronous()) undoStack.push(command);
        }
    }

    /**
     * Pops the most recent command and executes its undo action.
     */
    protected void undo() {
        if (undoStack.isEmpty()) return;

        Command command = undoStack.pop();
        command.rollback();

        // Only cancelable commands can be redone; others are dropped from history after undo.
        if (command.isCancelable()) redoStack.push(command);
    }

    /**
     * Pops the most recent redo entry and executes it.
     */
    protected void redo() {
        if (redoStack.isEmpty()) return;

        Command command = redoStack.pop();
        command.execute();
        undoStack.push(command);
    }

    protected int getUndoCount() {
        return undoStack.size();
    }

    protected int getRedoCount() { return redoStack.size(); }

}
