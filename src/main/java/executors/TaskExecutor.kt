package executors

typealias TaskExecutor = java.util.concurrent.ExecutorService
