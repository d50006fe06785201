/*
 * Runs onTick on its own background thread at a fixed interval until a count limit is reached,
 * then keeps calling onLimitReached. Subclasses supply both callbacks, and callers drive the task
 * with start and stop. The flags are plain fields that the worker writes and other threads read.
 */
package com.kk.kkfilemanager.Category.Sender.transfer;

public abstract class RepeatingTask {
    private int count = 0; // 计数器
    private int limit = 1; // 限制次数
    private int intervalMillis = 1000; // 间隔时间（毫秒）
    private boolean stopRequested = false; // 停止请求标志
    private boolean running = false; // 运行中标志
    private boolean started = false; // 已启动标志
    private Thread worker = null; // 工作线程

    public RepeatingTask() {
        // The thread is created here but only launched by start(); a Thread can start only once,
        // so each instance runs once.
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                started = true;
                running = true;
                while (!stopRequested) {
                    count++;
                    // count rises before the check, so limit 3 gives two ticks (count 1 and 2) and
                    // then onLimitReached at count 3, while limit 1 gives no tick at all.
                    if (count < limit) {
                        onTick(); // 调用抽象方法onTick
                        try {
                            Thread.sleep(intervalMillis);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // An interrupt during the sleep ends the loop after the current pass.
                            stop(); // 停止线程
                        }
                    } else {
                        // This branch has no sleep, and the loop exits only once stop() is called,
                        // so onLimitReached repeats until stop is requested.
                        onLimitReached(); // 调用抽象方法onLimitReached
                    }
                }
                running = false;
            }
        });
    }

    // 启动任务
    public void start(int limit, int intervalMillis) {
        this.limit = limit;
        this.intervalMillis = intervalMillis;
        started = true;
        worker.start();
    }

    // 停止任务
    public void stop() {
        stopRequested = true;
    }

    // 判断任务是否正在运行
    public boolean isRunning() {
        return running;
    }

    // 判断任务是否已启动
    public boolean isStarted() {
        return started;
    }

    // 抽象方法：计数未达到限制次数时调用
    public abstract void onTick();

    // 抽象方法：达到限制次数后调用
    public abstract void onLimitReached();
}
